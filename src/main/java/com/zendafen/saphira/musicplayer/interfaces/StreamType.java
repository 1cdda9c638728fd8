package com.zendafen.saphira.musicplayer.interfaces;

/**
 * Song stream types (Song.streamType, metadata MEDIA_STREAM_TYPE). SOUNDCLOUD is resolved to an HLS URL, NORMAL is a progressive file, RADIO a live radio stream.
 */
public enum StreamType {
    SOUNDCLOUD("soundcloud"),
    NORMAL("normal"),
    RADIO("radio");

    private String value;

    StreamType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
