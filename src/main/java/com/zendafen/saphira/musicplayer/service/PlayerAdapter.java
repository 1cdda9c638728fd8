/*
 * Wraps a concrete player with the audio-focus and headphone rules that each player needs. play
 * starts only when focus is granted. pause and stop release the unplug receiver and, except after
 * a short focus loss, give up focus. System focus changes come back through onAudioFocusChange,
 * which ducks, pauses or resumes through the same public methods. mPlayOnAudioFocus links a
 * transient loss to the later GAIN.
 */
package com.zendafen.saphira.musicplayer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.support.v4.media.MediaMetadataCompat;

import androidx.annotation.NonNull;
import androidx.media.AudioAttributesCompat;
import androidx.media.AudioFocusRequestCompat;
import androidx.media.AudioManagerCompat;

/**
 * Base of the players the service drives. play, pause and stop take and give back audio focus
 * and listen for headphones being unplugged (which pauses), then call the player's own onPlay,
 * onPause and onStop.
 */
public abstract class PlayerAdapter {

    /**
     * Full volume, and the level used while another app may duck this one; AUDIOFOCUS_GAIN
     * restores full volume.
     */
    private static final float MEDIA_VOLUME_DEFAULT = 1.0f;
    private static final float MEDIA_VOLUME_DUCK = 0.2f;

    private static final IntentFilter AUDIO_NOISY_INTENT_FILTER =
            new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

    /**
     * The application context is kept so that registerReceiver and unregisterReceiver go to the
     * same context and the caller is not held.
     */
    private final Context mApplicationContext;
    private final AudioManager mAudioManager;
    /**
     * Built once and reused, so every abandon call releases the same request that play made.
     */
    private final AudioFocusRequestCompat mAudioFocusRequest;

    private boolean mAudioNoisyReceiverRegistered = false;
    // Set when a transient focus loss paused playback, so regaining focus resumes it.
    private boolean mPlayOnAudioFocus = false;

    private final BroadcastReceiver mAudioNoisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a playing player is paused; unplugging while paused changes nothing.
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction()) && isPlaying()) {
                pause();
            }
        }
    };

    public PlayerAdapter(@NonNull Context context) {
        mApplicationContext = context.getApplicationContext();
        mAudioManager = (AudioManager) mApplicationContext.getSystemService(Context.AUDIO_SERVICE);
        mAudioFocusRequest = new AudioFocusRequestCompat.Builder(AudioManagerCompat.AUDIOFOCUS_GAIN)
                .setAudioAttributes(new AudioAttributesCompat.Builder()
                        .setUsage(AudioAttributesCompat.USAGE_MEDIA)
                        .setContentType(AudioAttributesCompat.CONTENT_TYPE_MUSIC)
                        .build())
                .setOnAudioFocusChangeListener(this::onAudioFocusChange)
                .build();
    }

    /**
     * Resolves the media's stream (by its stream type) and plays it.
     */
    public abstract void playFromUri(MediaMetadataCompat metadata);

    public abstract void playFromMedia(MediaMetadataCompat metadata);

    public abstract MediaMetadataCompat getCurrentMedia();

    public abstract boolean isPlaying();

    public final void play() {
        // If focus is refused, nothing plays and no receiver is registered; the call simply
        // returns.
        if (AudioManagerCompat.requestAudioFocus(mAudioManager, mAudioFocusRequest)
                == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            registerAudioNoisyReceiver();
            onPlay();
        }
    }

    protected abstract void onPlay();

    public final void pause() {
        // When a transient loss caused this pause, focus is kept so that the matching GAIN arrives
        // and resumes playback.
        if (!mPlayOnAudioFocus) {
            AudioManagerCompat.abandonAudioFocusRequest(mAudioManager, mAudioFocusRequest);
        }
        unregisterAudioNoisyReceiver();
        onPause();
    }

    protected abstract void onPause();

    public final void stop() {
        // Stop always gives up focus, even after a transient loss.
        AudioManagerCompat.abandonAudioFocusRequest(mAudioManager, mAudioFocusRequest);
        unregisterAudioNoisyReceiver();
        onStop();
    }

    protected abstract void onStop();

    public abstract void seekTo(long position);

    public abstract void setVolume(float volume);

    private void registerAudioNoisyReceiver() {
        if (!mAudioNoisyReceiverRegistered) {
            mApplicationContext.registerReceiver(mAudioNoisyReceiver, AUDIO_NOISY_INTENT_FILTER);
            mAudioNoisyReceiverRegistered = true;
        }
    }

    private void unregisterAudioNoisyReceiver() {
        // The flag prevents registering twice and unregistering a receiver that is not registered,
        // which Context.unregisterReceiver rejects with an exception.
        if (mAudioNoisyReceiverRegistered) {
            mApplicationContext.unregisterReceiver(mAudioNoisyReceiver);
            mAudioNoisyReceiverRegistered = false;
        }
    }

    private void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // Resumes only a pause caused by a transient loss; if the player is still playing,
                // this undoes ducking instead. Either way the flag is cleared.
                if (mPlayOnAudioFocus && !isPlaying()) {
                    play();
                } else if (isPlaying()) {
                    setVolume(MEDIA_VOLUME_DEFAULT);
                }
                mPlayOnAudioFocus = false;
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Playback continues at 0.2 volume until focus comes back.
                setVolume(MEDIA_VOLUME_DUCK);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (isPlaying()) {
                    // Set before pause, so pause keeps the focus request.
                    mPlayOnAudioFocus = true;
                    pause();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // On a lasting loss, focus is released and the flag cleared, so no later GAIN
                // resumes playback.
                AudioManagerCompat.abandonAudioFocusRequest(mAudioManager, mAudioFocusRequest);
                mPlayOnAudioFocus = false;
                pause();
                break;
        }
    }
}
