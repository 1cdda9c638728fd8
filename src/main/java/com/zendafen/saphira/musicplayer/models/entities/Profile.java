/*
 * Read-only holder for a user profile response, filled by Gson: the user, their playlists and
 * favorite songs, the follower count and whether the session user follows them.
 */
package com.zendafen.saphira.musicplayer.models.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's public profile (GET /api/v2/users/{id}). The lists are never null.
 */
public class Profile {
    @SerializedName("user")
    private User user;
    /**
     * These Playlist objects come from JSON, so their songs field stays null unless the response
     * includes it.
     */
    @SerializedName("my_playlists")
    private List<Playlist> myPlaylists = new ArrayList<>();
    @SerializedName("favorite_songs")
    private List<Song> favoriteSongs = new ArrayList<>();
    /**
     * Sent at the profile's top level, apart from the followersCount inside User.
     */
    @SerializedName("followers_count")
    private int followersCount;
    /**
     * Whether the session user follows this user.
     */
    @SerializedName("is_followed")
    private boolean followed;

    public User getUser() {
        return user;
    }

    public List<Playlist> getMyPlaylists() {
        return myPlaylists;
    }

    public List<Song> getFavoriteSongs() {
        return favoriteSongs;
    }

    public int getFollowersCount() {
        return followersCount;
    }

    public boolean isFollowed() {
        return followed;
    }
}
