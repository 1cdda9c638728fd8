/*
 * Keeps the bar's maximum, progress and time labels in step with one MediaControllerCompat.
 * Metadata sets the maximum, and each playback state sets the progress and, while playing, starts
 * a linear ValueAnimator that moves the thumb to the end. ControllerCallback handles both the
 * session events and the animator frames. It shares mIsTracking with the seek listener, so a drag
 * halts the animation and the release sends a seekTo. Call disconnect when the view is done, so
 * the controller stops calling into it and the animator stops.
 */
package com.zendafen.saphira.musicplayer.ui.customs;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSeekBar;

import java.util.Locale;

/**
 * Seek bar that follows the media session: its maximum is the song's duration and it moves
 * along while playing. Letting go of the thumb seeks there. The optional time views show the
 * position and the duration as m:ss.
 */
public class MediaSeekBar extends AppCompatSeekBar {

    /**
     * Kept so the same callback object can be unregistered when the controller changes or
     * disconnect runs.
     */
    private MediaControllerCompat mMediaController;
    private ControllerCallback mControllerCallback;
    private TextView positionView;
    private TextView durationView;

    /**
     * True from the start of a touch to its release; onAnimationUpdate reads it to stop the
     * running animation.
     */
    private boolean mIsTracking = false;
    /**
     * At most one animator runs: each playback state and disconnect cancel the one before.
     */
    private ValueAnimator mProgressAnimator;

    private final OnSeekBarChangeListener mOnSeekBarChangeListener = new OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Runs for the user's drags and for setProgress from the animator or the callback, so
            // the position label follows both.
            if (positionView != null) {
                positionView.setText(formatTime(progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mIsTracking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (mMediaController != null) {
                // Progress and maximum are both in milliseconds, so the thumb's value is a seek
                // position as it stands.
                mMediaController.getTransportControls().seekTo(getProgress());
            }
            // The animator was already cancelled during the drag, so the thumb stays where it was
            // dropped until the session reports its next playback state.
            mIsTracking = false;
        }
    };

    public MediaSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A SeekBar holds one change listener, so a later call to setOnSeekBarChangeListener would
        // replace this one and turn off dragging, seeking and the position label.
        super.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
    }

    public void setTimeView(TextView position, TextView duration) {
        this.positionView = position;
        this.durationView = duration;
        // Both views are filled at once from the current values, and later updates reach them
        // through the listener and onMetadataChanged; neither argument may be null.
        position.setText(formatTime(getProgress()));
        duration.setText(formatTime(getMax()));
    }

    /**
     * Follows the controller and shows its current song and position at once; null stops
     * following.
     */
    public void setMediaController(final MediaControllerCompat mediaController) {
        if (mMediaController != null) {
            // The old controller is dropped first, so two sessions never drive the bar.
            mMediaController.unregisterCallback(mControllerCallback);
            mControllerCallback = null;
        }
        if (mediaController != null) {
            mControllerCallback = new ControllerCallback();
            mediaController.registerCallback(mControllerCallback);
            // Metadata is replayed before the state because onMetadataChanged resets progress to 0
            // and sets the new maximum. Replayed the other way round, the position would be
            // clamped to the old maximum and then wiped.
            if (mediaController.getMetadata() != null) {
                mControllerCallback.onMetadataChanged(mediaController.getMetadata());
            }
            if (mediaController.getPlaybackState() != null) {
                mControllerCallback.onPlaybackStateChanged(mediaController.getPlaybackState());
            }
        }
        // Assigned only after the replay; a null argument leaves the bar unattached, though a
        // running animator keeps going.
        mMediaController = mediaController;
    }

    public void disconnect() {
        if (mMediaController != null) {
            mMediaController.unregisterCallback(mControllerCallback);
            mControllerCallback = null;
            mMediaController = null;
        }
        // Unlike setMediaController(null), this also stops the moving thumb.
        if (mProgressAnimator != null) {
            mProgressAnimator.cancel();
            mProgressAnimator = null;
        }
    }

    private static String formatTime(long millis) {
        // Whole minutes are not folded into hours: 125,000 ms gives "2:05" and 3,725,000 ms gives
        // "62:05". Locale.US keeps the digits ASCII.
        long seconds = millis / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    private class ControllerCallback extends MediaControllerCompat.Callback
            implements ValueAnimator.AnimatorUpdateListener {

        @Override
        public void onSessionDestroyed() {
            super.onSessionDestroyed();
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            super.onPlaybackStateChanged(state);

            // Each new state replaces the running animation, even when the new state is paused or
            // stopped.
            if (mProgressAnimator != null) {
                mProgressAnimator.cancel();
                mProgressAnimator = null;
            }
            // With no state the bar keeps its last progress and does not move.
            if (state == null) {
                return;
            }

            long position = state.getPosition();
            if (state.getState() == PlaybackStateCompat.STATE_PLAYING) {
                // The state holds the position at its last update; add the time played since.
                position += (long) ((SystemClock.elapsedRealtime() - state.getLastPositionUpdateTime())
                        * state.getPlaybackSpeed());
            }
            // Clamped so a position past the reported duration cannot exceed the maximum. For
            // example, a stored position of 30,000 played 2,000 ms ago at speed 1.0 becomes
            // 32,000.
            int progress = (int) Math.min(position, getMax());
            setProgress(progress);

            // While playing, the bar runs to the end at the playback speed.
            if (state.getState() == PlaybackStateCompat.STATE_PLAYING && state.getPlaybackSpeed() > 0) {
                // Real time to the end is the remaining media time divided by the speed: a maximum
                // of 200,000 with progress 32,000 at speed 2.0 gives 84,000 ms.
                int timeToEnd = (int) ((getMax() - progress) / state.getPlaybackSpeed());
                // Nothing is left to animate when the thumb is already at the end or the time is
                // under 1 ms.
                if (timeToEnd > 0) {
                    mProgressAnimator = ValueAnimator.ofInt(progress, getMax()).setDuration(timeToEnd);
                    mProgressAnimator.setInterpolator(new LinearInterpolator());
                    mProgressAnimator.addUpdateListener(this);
                    mProgressAnimator.start();
                }
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            super.onMetadataChanged(metadata);

            // MediaMetadataCompat.getLong gives 0 when the duration key is missing, so the bar
            // then has a zero maximum.
            int max = metadata != null
                    ? (int) metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION)
                    : 0;
            // Progress goes to 0 before the maximum changes, so the new song starts at the
            // beginning until its playback state arrives.
            setProgress(0);
            setMax(max);
            if (durationView != null) {
                durationView.setText(formatTime(max));
            }
        }

        @Override
        public void onAnimationUpdate(@NonNull ValueAnimator valueAnimator) {
            // While the user drags the thumb, the animation stops so the thumb stays under the
            // finger.
            if (mIsTracking) {
                // The cancelled animator stays in mProgressAnimator until the next playback state
                // replaces it.
                valueAnimator.cancel();
                return;
            }
            // Each frame goes through setProgress, which fires onProgressChanged and so updates
            // the position label.
            setProgress((int) valueAnimator.getAnimatedValue());
        }
    }
}
