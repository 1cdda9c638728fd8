/*
 * Three constants, each carrying a fixed lowercase string from getValue(), distinct from the
 * constant's name.
 */
package com.zendafen.saphira.musicplayer.interfaces;

public enum ConversationLoadingType {
    LOAD_NEW("new"),
    LOAD_RESUME("resume"),
    FINISH("finish");

    private String value;

    ConversationLoadingType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
