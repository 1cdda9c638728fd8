/*
 * Describes a user of the music and chat servers as parsed by Gson, and is the base of the member
 * and follower types. Identity rests on the int id alone. Because equals tests instanceof User,
 * subclass instances compare by the same rule, whatever their other fields hold.
 */
package com.zendafen.saphira.musicplayer.models.entities;

import com.google.gson.annotations.SerializedName;


/**
 * A user of the music and chat servers. Two users are equal when their ids are equal, so a
 * Member of a conversation matches the session user.
 */
public class User {
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("avatar")
    private String avatar;
    @SerializedName("bio")
    private String bio;
    /**
     * "male", "female" or null.
     */
    @SerializedName("gender")
    private String gender;
    @SerializedName("api_token")
    private String apiToken;
    /**
     * Nested display settings; may be null when the response has no config object.
     */
    @SerializedName("config")
    private UserConfig config;
    @SerializedName("online")
    private boolean online;
    /**
     * Epoch ms; 0 when unknown.
     */
    @SerializedName("last_time_online")
    private long lastTimeOnline;
    @SerializedName("followers_count")
    private int followersCount;

    /**
     * Gson builds users through this no-argument constructor; unset ints stay 0 and strings stay
     * null.
     */
    public User() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getApiToken() {
        return apiToken;
    }

    public void setApiToken(String apiToken) {
        this.apiToken = apiToken;
    }

    public UserConfig getConfig() {
        return config;
    }

    public void setConfig(UserConfig config) {
        this.config = config;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public long getLastTimeOnline() {
        return lastTimeOnline;
    }

    public void setLastTimeOnline(long lastTimeOnline) {
        this.lastTimeOnline = lastTimeOnline;
    }

    public int getFollowersCount() {
        return followersCount;
    }

    public void setFollowersCount(int followersCount) {
        this.followersCount = followersCount;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof User)) return false;
        // Uses instanceof, so a Member or FollowUser equals a plain User with the same id; a user
        // whose id was never set has id 0 and equals any other such user.
        return id == ((User) obj).id;
    }

    @Override
    public int hashCode() {
        // Returns the id itself, which keeps hashes equal whenever equals is true; for example, id
        // 42 hashes to 42.
        return id;
    }

    /**
     * Per-user display settings; color is a "#RRGGBB" string used for the generated avatar.
     */
    public static class UserConfig {
        /**
         * Filled from the user's config object; color stays null when the key is absent.
         */
        @SerializedName("color")
        private String color;

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }
    }
}
