/*
 * A plain dialog promoting an Instagram page. Tapping either the follow button or the image adds
 * one to a saved counter of Instagram opens. It then opens the Instagram URL taken from the config
 * stored in shared preferences. The close icon cancels the dialog.
 */
package com.zendafen.saphira.musicplayer.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.models.entities.AppStats;
import com.zendafen.saphira.musicplayer.models.entities.Config;
import com.zendafen.saphira.musicplayer.utils.Helper;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;

public class InstagramDialog extends Dialog {

    public InstagramDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_instagram);

        TextView followBtn = findViewById(R.id.btn_follow);
        ImageView closeBtn = findViewById(R.id.close);
        ImageView image = findViewById(R.id.image);

        followBtn.setOnClickListener(view -> {
            if(getContext() == null) return;
            // The counter is saved before navigation is attempted.
            increaseNumberOfOpenInstagram();
            Config config = SharedPrefHelper.getInstance(getContext()).getConfig();
            Helper.goToInstagram(getContext(), config.getInstagramUrl());
        });

        image.setOnClickListener(view -> {
            if(getContext() == null) return;
            increaseNumberOfOpenInstagram();
            Config config = SharedPrefHelper.getInstance(getContext()).getConfig();
            Helper.goToInstagram(getContext(), config.getInstagramUrl());
        });

        // cancel rather than dismiss, so any cancel listener set on the dialog runs before it is
        // dismissed.
        closeBtn.setOnClickListener(view -> cancel());
    }

    /**
     * Reads the stored stats, adds one and writes the whole object back. Two updates that
     * interleave could therefore lose a count.
     */
    private void increaseNumberOfOpenInstagram(){
        if(getContext() == null) return;
        AppStats appStats = SharedPrefHelper.getInstance(getContext()).getAppStats();
        appStats.setNumberOfOpenInstagram(appStats.getNumberOfOpenInstagram() + 1);
        SharedPrefHelper.getInstance(getContext()).saveAppStats(appStats);
    }
}
