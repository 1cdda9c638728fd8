package com.zendafen.saphira.musicplayer.service;

import android.support.v4.media.session.PlaybackStateCompat;

/**
 * Lets a PlayerAdapter report its playback state and the end of a song to the service.
 */
public interface PlaybackInfoListener {

    void onPlaybackStateChange(PlaybackStateCompat state);

    /**
     * The current song played to its end.
     */
    void onPlaybackCompleted();
}
