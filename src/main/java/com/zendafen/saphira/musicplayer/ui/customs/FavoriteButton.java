/*
 * Image button holding a favorite on/off flag. Each click flips the flag, reports the new value to
 * the listener and then redraws the icon. setState sets the flag and icon without calling the
 * listener, and until it is first called the icon is whatever the layout set.
 */
package com.zendafen.saphira.musicplayer.ui.customs;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.zendafen.saphira.musicplayer.R;

public class FavoriteButton extends AppCompatImageView {
    private boolean isFavorite = false;
    private ChangeStateListener listener;

    public FavoriteButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        setOnClickListener(v -> {
            isFavorite = !isFavorite;

            if (listener != null) {
                listener.onChangeState(isFavorite);
            }

            // setState reads the field after the listener returns, so a listener that calls
            // setState itself decides the final icon.
            setState(isFavorite);
        });
    }

    private void setStateView() {
        if (isFavorite) {
            setImageResource(R.drawable.ic_favorite_active);
        } else {
            setImageResource(R.drawable.ic_favorite);
        }
    }

    public void setListener(ChangeStateListener listener){
        this.listener = listener;
    }

    public boolean getState() {
        return isFavorite;
    }

    public void setState(boolean isFavorite) {
        this.isFavorite = isFavorite;
        setStateView();
    }

    public interface ChangeStateListener {
        void onChangeState(boolean favorite);
    }
}
