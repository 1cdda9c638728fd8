/*
 * Installs a layout's toolbar as the host activity's action bar with an up arrow, whose presses
 * reach the activity's onSupportNavigateUp.
 */
package com.zendafen.saphira.musicplayer.base;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zendafen.saphira.musicplayer.R;

public abstract class ToolbarFragment extends BaseFragment {

    private Toolbar toolbar;

    /**
     * Subclasses set this to false before setUpToolbar to keep the activity's current action bar.
     * The toolbar is still looked up and returned by getToolbar.
     */
    protected boolean isEnableToolbar = true;

    protected void setUpToolbar(View view) {
        toolbar = view.findViewById(R.id.toolbar);

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null && toolbar != null && isEnableToolbar) {
            activity.setSupportActionBar(toolbar);

            if (activity.getSupportActionBar() != null)
                activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    public Toolbar getToolbar() {
        return toolbar;
    }
}
