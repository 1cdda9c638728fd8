/*
 * Callback for requests to move to the previous or next song.
 */
package com.zendafen.saphira.musicplayer.interfaces;

public interface OnPlayControlListener {

    void onPrevSong();

    void onNextSong();
}
