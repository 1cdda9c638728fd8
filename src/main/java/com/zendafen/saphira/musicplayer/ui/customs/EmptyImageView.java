/*
 * Image view for empty-content placeholders. setState maps a state to visibility and an icon: the
 * mood-bad drawable for EMPTY, the search drawable for SEARCH, and hidden otherwise.
 */
package com.zendafen.saphira.musicplayer.ui.customs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.zendafen.saphira.musicplayer.R;

public class EmptyImageView extends AppCompatImageView {

    private EmptyState state = EmptyState.GONE;

    public EmptyImageView(Context context) {
        super(context);
    }

    public EmptyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setState(EmptyState state) {
        // EMPTY and SEARCH each show the view with their own icon, while GONE and null both fall
        // to the last branch.
        if (state == EmptyState.EMPTY) {
            setVisibility(View.VISIBLE);
            setImageResource(R.drawable.ic_mood_bad);
        } else if (state == EmptyState.SEARCH) {
            setVisibility(View.VISIBLE);
            setImageResource(R.drawable.ic_search_24dp);
        } else {
            // Hiding leaves the current image unchanged.
            setVisibility(GONE);
        }
    }

    public enum EmptyState {
        GONE,
        EMPTY,
        SEARCH
    }

}
