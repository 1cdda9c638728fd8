/*
 * Two constants, each with a lowercase string from getValue().
 */
package com.zendafen.saphira.musicplayer.interfaces;

public enum Standard {
    HEAVEN("heaven"),
    HELL("hell");

    private String value;

    Standard(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
