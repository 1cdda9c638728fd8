/*
 * Keeps one shuffle mode, shows it as an on or off icon, and reports only changes made by a click
 * to the listener, so setState never calls the listener back.
 */
package com.zendafen.saphira.musicplayer.ui.customs;

import android.content.Context;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.zendafen.saphira.musicplayer.R;

/**
 * Shuffle toggle: state 0 is off, 1 is shuffle all (the PlaybackStateCompat shuffle modes). A
 * click flips the state, tells the listener, then redraws.
 */
public class ShuffleButton extends AppCompatImageView {

    private ChangeStateListener listener;
    /**
     * Starts off, and the icon is drawn to match in the constructor.
     */
    private int state = PlaybackStateCompat.SHUFFLE_MODE_NONE;

    public interface ChangeStateListener {
        void onChangeState(int state);
    }

    public ShuffleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStateView();
        setOnClickListener(v -> {
            // Any value other than SHUFFLE_MODE_NONE, including one passed to setState, turns to
            // NONE on the next click.
            state = state == PlaybackStateCompat.SHUFFLE_MODE_NONE ? PlaybackStateCompat.SHUFFLE_MODE_ALL : PlaybackStateCompat.SHUFFLE_MODE_NONE;

            if (listener != null) {
                // The listener gets the new mode before the icon is redrawn.
                listener.onChangeState(state);
            }
            setStateView();
        });
    }

    private void setStateView() {
        // Only SHUFFLE_MODE_ALL shows the on icon; every other value shows off.
        if (state == PlaybackStateCompat.SHUFFLE_MODE_ALL) {
            setImageResource(R.drawable.ic_shuffle_on);
        } else {
            setImageResource(R.drawable.ic_shuffle_off);
        }
    }

    public void setListener(ShuffleButton.ChangeStateListener listener) {
        this.listener = listener;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        // The value is stored without a range check and the listener is not told.
        this.state = state;
        setStateView();
    }
}
