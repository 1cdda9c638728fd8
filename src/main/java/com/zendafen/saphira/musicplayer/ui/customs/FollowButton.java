/*
 * Button showing one of four follow states. STATE_FOLLOWING and STATE_NOT_FOLLOW show enabled
 * labels, while the two loading states show disabled ones. A click never changes the state itself;
 * it only passes the current state to the listener, so every change comes from a caller of
 * setState. The constructor does not call setStateView, so the layout's own look stays until the
 * first setState.
 */
package com.zendafen.saphira.musicplayer.ui.customs;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.zendafen.saphira.musicplayer.R;

public class FollowButton extends AppCompatButton {
    public static final int STATE_NOT_FOLLOW = 0;
    public static final int STATE_FOLLOWING = 1;
    public static final int STATE_FOLLOW_LOADING = 2;
    public static final int STATE_UNFOLLOW_LOADING = 3;

    private int state = STATE_NOT_FOLLOW;
    private ChangeStateListener listener;
    private Context context;

    public FollowButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // Without a listener a click does nothing, and in the disabled loading states the click
        // listener is not called at all.
        setOnClickListener(v -> {
            if (listener != null) {
                listener.onChangeState(state);
            }
        });
    }

    /**
     * Any value other than 0, 1 or 2 falls into the last branch; for example setState(7) shows the
     * unfollow-loading label, disabled.
     */
    public void setStateView() {
        if (state == STATE_FOLLOWING) {
            setText(context.getText(R.string.btn_following));
            setBackground(ContextCompat.getDrawable(context, R.drawable.bg_border_not_follow));
            setEnabled(true);
        } else if (state == STATE_NOT_FOLLOW) {
            setText(context.getText(R.string.btn_not_follow));
            // Only the not-following state uses a solid accent colour; the other three use the
            // bordered drawable.
            setBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
            setEnabled(true);
        } else if (state == STATE_FOLLOW_LOADING) {
            setText(context.getText(R.string.btn_follow_loading));
            setBackground(ContextCompat.getDrawable(context, R.drawable.bg_border_not_follow));
            setEnabled(false);
        } else {
            setText(context.getText(R.string.btn_unfollow_loading));
            setBackground(ContextCompat.getDrawable(context, R.drawable.bg_border_not_follow));
            setEnabled(false);
        }
    }

    public void setListener(ChangeStateListener listener){
        this.listener = listener;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        setStateView();
    }

    public interface ChangeStateListener {
        void onChangeState(int currentState);
    }
}
