package com.zendafen.saphira.musicplayer.ui.customs;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.zendafen.saphira.musicplayer.R;

/**
 * Shuffle toggle: state 0 is off, 1 is shuffle all (the PlaybackStateCompat shuffle modes). A
 * click flips the state, tells the listener, then redraws.
 */
public class ShuffleButton extends AppCompatImageView {

    private ChangeStateListener listener;
    private int state = 0;

    public interface ChangeStateListener {
        void onChangeState(int state);
    }

    public ShuffleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStateView();
        setOnClickListener(v -> {
            state = state == 0 ? 1 : 0;

            if (listener != null) {
                listener.onChangeState(state);
            }
            setStateView();
        });
    }

    private void setStateView() {
        if (state == 1) {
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
        this.state = state;
        setStateView();
    }
}
