package com.zendafen.saphira.musicplayer.utils;

/**
 * Holds the code of the conversation open on screen, so chat notifications for it can be skipped.
 */
public class ChatHelper {
    private static ChatHelper instance = null;

    public static synchronized ChatHelper getInstance() {
        if (instance == null) {
            instance = new ChatHelper();
        }
        return instance;
    }

    private volatile String currentConversationCode;

    private ChatHelper() {
    }

    /**
     * Null when no conversation is open.
     */
    public String getCurrentConversationCode() {
        return currentConversationCode;
    }

    public void setCurrentConversationCode(String currentConversationCode) {
        this.currentConversationCode = currentConversationCode;
    }
}
