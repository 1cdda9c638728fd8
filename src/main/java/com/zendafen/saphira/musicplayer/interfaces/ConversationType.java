/*
 * Four constants, each carrying a fixed lowercase string from getValue(), not the enum name.
 */
package com.zendafen.saphira.musicplayer.interfaces;

public enum ConversationType {
    CHANNEL("channel"),
    GROUP("group"),
    DIRECT("direct"),
    RADIO("radio");

    private String value;

    ConversationType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
