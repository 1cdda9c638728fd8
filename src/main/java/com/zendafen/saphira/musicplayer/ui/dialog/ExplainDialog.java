package com.zendafen.saphira.musicplayer.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.zendafen.saphira.musicplayer.R;

/**
 * Settings' "how it works" note: where the songs come from and where playlists are kept.
 */
public class ExplainDialog extends Dialog {

    public ExplainDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_explain);

        findViewById(R.id.btn_ok).setOnClickListener(v -> dismiss());
    }
}
