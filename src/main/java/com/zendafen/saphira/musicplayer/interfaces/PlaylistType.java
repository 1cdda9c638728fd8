/*
 * Two constants, each with a lowercase string from getValue().
 */
package com.zendafen.saphira.musicplayer.interfaces;

public enum PlaylistType {
    SERVER("server"),
    LOCAL("local");

    private String value;

    PlaylistType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
