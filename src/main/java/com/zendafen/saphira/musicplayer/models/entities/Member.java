package com.zendafen.saphira.musicplayer.models.entities;

import com.google.gson.annotations.SerializedName;

/**
 * A user inside a conversation, with the time the user joined it.
 */
public class Member extends User {
    @SerializedName("user_conversation")
    private UserConversation userConversation;

    public UserConversation getUserConversation() {
        return userConversation;
    }

    public void setUserConversation(UserConversation userConversation) {
        this.userConversation = userConversation;
    }

    /**
     * The user-conversation pivot; createdAt is "yyyy-MM-dd'T'HH:mm:ss" in GMT.
     */
    public static class UserConversation {
        @SerializedName("created_at")
        private String createdAt;

        public String getCreatedAt() {
            return createdAt;
        }

        public void setCreatedAt(String createdAt) {
            this.createdAt = createdAt;
        }
    }
}
