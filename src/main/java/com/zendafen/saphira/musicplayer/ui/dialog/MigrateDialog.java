/*
 * Builds the migrate dialog from the MyAd stored in the shared config, read once when the dialog
 * is created. Each button first tells the optional listener and then acts: close cancels the
 * dialog, while OK and More open a store page and leave the dialog up.
 */
package com.zendafen.saphira.musicplayer.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.models.entities.MyAd;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;

/**
 * Tells the user the app has moved to the app promoted in the stored config (Config.getMyAd()).
 * OK opens that app's store page (btn2Url), More opens btn1Url, close cancels; each tells the
 * listener first, as MyAdDialog does.
 */
public class MigrateDialog extends Dialog {
    private DialogListener listener;

    public MigrateDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_migrate);
        // Touches outside do not close the dialog; the back key still can.
        setCanceledOnTouchOutside(false);

        // When the config has no ad, the title keeps the layout's text and OK and More only notify
        // the listener.
        final MyAd myAd = SharedPrefHelper.getInstance(getContext()).getConfig().getMyAd();

        TextView appTitle = findViewById(R.id.app_title);
        if (myAd != null) appTitle.setText(myAd.getAppTitle());

        ImageView btnClose = findViewById(R.id.btn_close);
        btnClose.setOnClickListener(v -> {
            if (listener != null) listener.onClose();
            // cancel rather than dismiss, so any cancel listener set on the dialog also runs.
            cancel();
        });

        Button btnOk = findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(v -> {
            if (listener != null) listener.onOk();
            if (myAd != null) goToApp(myAd.getBtn2Url());
        });

        Button btnMore = findViewById(R.id.btn_more);
        btnMore.setOnClickListener(v -> {
            if (listener != null) listener.onMore();
            if (myAd != null) goToApp(myAd.getBtn1Url());
        });
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    private void goToApp(String url) {
        // The intent is pinned to the Play Store package, so without that app installed
        // startActivity throws ActivityNotFoundException.
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.setPackage("com.android.vending");
        getContext().startActivity(intent);
    }

    public interface DialogListener {
        void onOk();

        void onClose();

        void onMore();
    }
}
