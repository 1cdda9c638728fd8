/*
 * Three constants, each with a lowercase string from getValue(), not the constant name.
 */
package com.zendafen.saphira.musicplayer.interfaces;

public enum MessageExtraType {
    SONG("song"),
    PLAYSTORE("playstore"),
    INSTAGRAM("instagram");

    private String value;

    MessageExtraType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
