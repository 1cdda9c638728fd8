/*
 * Three constants, each with a lowercase string from getValue().
 */
package com.zendafen.saphira.musicplayer.interfaces;

public enum SongType {
    RECENT("recent"),
    SERVER("server"),
    LOCAL("local");

    private String value;

    SongType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
