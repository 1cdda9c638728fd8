package com.zendafen.saphira.musicplayer.ui.customs;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.zendafen.saphira.musicplayer.R;

public class RepeatButton extends androidx.appcompat.widget.AppCompatImageView {

    private ChangeStateListener listener;
    /**
     * Starts as repeat all, but this code sets no icon until a click or setState(int).
     */
    private int state = 2;

    public interface ChangeStateListener{
        void onChangeState(int state);
    }

    // state == 0 => repeat off
    // state == 1 => repeat one
    // state == 2 => repeat all

    public RepeatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each click cycles off (0) -> all (2) -> one (1) -> off (0); any other value goes to 0.
        this.setOnClickListener(v -> {
            if(state == 0){
                state = 2;
            } else if(state == 2){
                state = 1;
            } else {
                state = 0;
            }

            // The listener gets the new state before the icon is updated.
            if(listener != null) {
                listener.onChangeState(state);
            }
            setStateView();
        });
    }

    private void setStateView(){
        if(state == 0){
            setImageResource(R.drawable.ic_repeat_off);
        } else if(state == 1){
            setImageResource(R.drawable.ic_repeat_one);
        } else {
            setImageResource(R.drawable.ic_repeat_on);
        }
    }

    public void setListener(RepeatButton.ChangeStateListener listener){
        this.listener = listener;
    }

    public int getState(){
        return this.state;
    }

    public void setState(int state){
        this.state = state;
        setStateView();
    }
}
