/*
 * An image button that moves through three repeat modes on each click, tells an optional listener
 * the new mode, and then swaps its icon to match. The click cycle is none, then all, then one,
 * then back to none. The mode can also be set from outside with setState. That call updates the
 * icon but does not notify the listener, so code that restores a saved mode does not echo it back
 * as a user change.
 */
package com.zendafen.saphira.musicplayer.ui.customs;

import android.content.Context;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.zendafen.saphira.musicplayer.R;

public class RepeatButton extends AppCompatImageView {

    private ChangeStateListener listener;
    /**
     * Starts at repeat-all, but the drawable is only brought in line by setStateView, which runs
     * on setState or the first click.
     */
    private int state = PlaybackStateCompat.REPEAT_MODE_ALL;

    public interface ChangeStateListener{
        void onChangeState(int state);
    }

    // state == 0 => repeat off
    // state == 1 => repeat one
    // state == 2 => repeat all

    public RepeatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // For example, from the initial REPEAT_MODE_ALL the first click gives ONE, the second NONE
        // and the third ALL again.
        this.setOnClickListener(v -> {
            if(state == PlaybackStateCompat.REPEAT_MODE_NONE){
                state = PlaybackStateCompat.REPEAT_MODE_ALL;
            } else if(state == PlaybackStateCompat.REPEAT_MODE_ALL){
                state = PlaybackStateCompat.REPEAT_MODE_ONE;
            } else {
                // Catches ONE and any unexpected value, so an out-of-range state set through
                // setState still returns to a known mode on the next click.
                state = PlaybackStateCompat.REPEAT_MODE_NONE;
            }

            // The listener is optional; without one the button still cycles and updates its icon.
            if(listener != null) {
                listener.onChangeState(state);
            }
            setStateView();
        });
    }

    private void setStateView(){
        if(state == PlaybackStateCompat.REPEAT_MODE_NONE){
            setImageResource(R.drawable.ic_repeat_off);
        } else if(state == PlaybackStateCompat.REPEAT_MODE_ONE){
            setImageResource(R.drawable.ic_repeat_one);
        } else {
            // Reached by ALL and by any value other than NONE or ONE.
            setImageResource(R.drawable.ic_repeat_on);
        }
    }

    public void setListener(RepeatButton.ChangeStateListener listener){
        this.listener = listener;
    }

    public int getState(){
        return this.state;
    }

    /**
     * Accepts any int without checking it; unknown values show the repeat-on icon.
     */
    public void setState(int state){
        this.state = state;
        setStateView();
    }
}
