package com.zendafen.saphira.musicplayer;

import android.media.AudioTrack;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * The device's audio output: Robolectric's AudioTrack takes every byte at once; this one plays
 * what was written at the track's sample rate on Robolectric's clock, so a player's position
 * advances with that clock, stops while paused, and stalls when it runs out of data.
 */
@Implements(AudioTrack.class)
public class PlayingAudioTrackShadow extends ShadowAudioTrack {
    @RealObject
    private AudioTrack track;

    private long playedFrames;
    private long lastMs;
    private boolean playing;

    @Implementation
    @Override
    protected synchronized int getPlaybackHeadPosition() {
        advance();
        return (int) playedFrames;
    }

    @Implementation
    @Override
    protected synchronized void play() {
        advance();
        super.play();
        playing = true;
    }

    @Implementation
    protected synchronized void native_pause() {
        advance();
        playing = false;
    }

    @Implementation
    protected synchronized void native_stop() {
        advance();
        playing = false;
    }

    @Implementation
    @Override
    protected synchronized void flush() {
        super.flush();
        playedFrames = 0;
    }

    private void advance() {
        long now = SystemClock.elapsedRealtime();
        if (playing) {
            long written = super.getPlaybackHeadPosition();
            playedFrames = Math.min(written, playedFrames + (now - lastMs) * track.getSampleRate() / 1000);
        }
        lastMs = now;
    }
}
