/*
 * Holds one chat conversation as parsed by Gson, with its members, messages and songs, plus a
 * client-side unread flag. Equality and hashing both go through code alone, so lists and sets find
 * a conversation by code even when its title, members or messages differ. clone copies the fields,
 * so a caller can change the scalar ones on the copy without touching the original.
 */
package com.zendafen.saphira.musicplayer.models.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A chat conversation (channel, group, direct or radio). Two conversations are equal when their
 * codes are equal. Messages are ordered oldest first.
 */
public class Conversation implements Cloneable {
    @SerializedName("code")
    private String code;
    /**
     * A ConversationType value.
     */
    @SerializedName("type")
    private String type;
    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;
    @SerializedName("thumbnail_url")
    private String thumbnailUrl;
    @SerializedName("creator_id")
    private int creatorId;
    /**
     * Starts empty, so a JSON object without the key still yields an empty list; an explicit null
     * or setMembers(null) leaves it null.
     */
    @SerializedName("members")
    private List<Member> members = new ArrayList<>();
    @SerializedName("messages")
    private List<Message> messages = new ArrayList<>();
    @SerializedName("songs")
    private List<Song> songs = new ArrayList<>();
    @SerializedName("mute")
    private boolean mute;
    @SerializedName("block")
    private boolean block;
    /**
     * Client-only flag, never sent or read as JSON.
     */
    private transient boolean unRead;

    public Conversation() {
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public int getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(int creatorId) {
        this.creatorId = creatorId;
    }

    public List<Member> getMembers() {
        return members;
    }

    public void setMembers(List<Member> members) {
        this.members = members;
    }

    public List<Message> getMessages() {
        return messages;
    }

    public void setMessages(List<Message> messages) {
        this.messages = messages;
    }

    /**
     * The newest message, or null when there is none.
     */
    public Message getLastMessage() {
        // The null check matters because setMessages accepts null; with three messages the call
        // returns index 2, which is the last and, by the oldest-first order, the newest.
        if (messages == null || messages.isEmpty()) {
            return null;
        }
        return messages.get(messages.size() - 1);
    }

    public List<Song> getSongs() {
        return songs;
    }

    public void setSongs(List<Song> songs) {
        this.songs = songs;
    }

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public boolean isBlock() {
        return block;
    }

    public void setBlock(boolean block) {
        this.block = block;
    }

    public boolean isUnRead() {
        return unRead;
    }

    /**
     * Kept only in memory, so a conversation parsed again from JSON starts with unRead false.
     */
    public void setUnRead(boolean unRead) {
        this.unRead = unRead;
    }

    /**
     * A shallow copy: the lists are shared with this conversation.
     */
    @Override
    public Conversation clone() {
        try {
            return (Conversation) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Conversation)) return false;
        String other = ((Conversation) obj).code;
        // Null-safe comparison: two conversations with null codes count as equal, and a null code
        // never equals a non-null one.
        return code == null ? other == null : code.equals(other);
    }

    @Override
    public int hashCode() {
        // Matches equals: equal codes give equal hashes, and a null code hashes to 0.
        return code == null ? 0 : code.hashCode();
    }
}
