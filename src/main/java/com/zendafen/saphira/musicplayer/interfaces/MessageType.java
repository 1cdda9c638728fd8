package com.zendafen.saphira.musicplayer.interfaces;

/**
 * Chat message types: NORMAL is a message a user sent, BOT a reply of the chat bot.
 */
public enum MessageType {
    NORMAL("normal"),
    BOT("bot");

    private String value;

    MessageType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
