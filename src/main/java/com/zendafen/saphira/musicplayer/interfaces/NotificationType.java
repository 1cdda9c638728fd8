package com.zendafen.saphira.musicplayer.interfaces;

/**
 * Values of the FCM data "type" key, one per notification kind.
 */
public enum NotificationType {
    INBOX("inbox"),
    PLAYLIST("playlist"),
    FOLLOW("follow"),
    GROUP("group"),
    JOIN_GROUP("join_group"),
    NEW_GROUP("new_group");

    private String value;

    NotificationType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
