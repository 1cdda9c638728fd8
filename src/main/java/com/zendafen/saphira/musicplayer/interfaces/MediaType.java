package com.zendafen.saphira.musicplayer.interfaces;

/**
 * How the player builds its media source: an HLS playlist or a progressive file.
 */
public enum MediaType {
    HLS,
    PROGRESSIVE
}
