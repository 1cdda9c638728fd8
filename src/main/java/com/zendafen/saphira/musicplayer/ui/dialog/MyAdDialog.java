/*
 * Shows an app promotion built from the MyAd in the saved config: title, descriptions, icon, two
 * button labels and a horizontal strip of screenshots. Tapping a screenshot opens
 * ScreenshotViewerDialog with that item's high-resolution URL, shown through the FragmentManager
 * passed to the three-argument constructor. The title, icon and second button open btn2Url, the
 * first button opens btn1Url, both through goToApp, and the close icon cancels the dialog. The
 * three buttons notify an optional DialogListener before acting, and touches outside the dialog do
 * not dismiss it.
 */
package com.zendafen.saphira.musicplayer.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.adapters.AppScreenshotAdapter;
import com.zendafen.saphira.musicplayer.models.entities.MyAd;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;
import com.bumptech.glide.Glide;

public class MyAdDialog extends Dialog {
    private DialogListener listener;
    /**
     * Used only to show the screenshot viewer; only the constructor that takes a theme id sets it.
     */
    private FragmentManager fragmentManager;

    public MyAdDialog(Context context) {
        super(context);
    }

    public MyAdDialog(Context context, int themeResId, FragmentManager fragmentManager) {
        super(context, themeResId);
        this.fragmentManager = fragmentManager;
    }

    protected MyAdDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_my_ad);

        // The ad is read once, when the dialog is created; every view and click handler below
        // works from this one object.
        final MyAd myAd = SharedPrefHelper.getInstance(getContext()).getConfig().getMyAd();

        TextView appTitle = findViewById(R.id.app_title);
        TextView appShortDesc = findViewById(R.id.app_desc);
        TextView desc = findViewById(R.id.desc);
        ImageView icon = findViewById(R.id.icon);
        ImageView btnClose = findViewById(R.id.btn_close);
        Button btnInfo = findViewById(R.id.btn_info);
        Button btnOk = findViewById(R.id.btn_ok);

        appTitle.setText(myAd.getAppTitle());
        appShortDesc.setText(myAd.getAppShortDesc());
        desc.setText(myAd.getAppDesc());

        btnInfo.setText(myAd.getBtn1Label());
        btnOk.setText(myAd.getBtn2Label());

        //screenshot images
        AppScreenshotAdapter adapter = new AppScreenshotAdapter(myAd.getScreenShots());
        adapter.setListener(position -> {
            // The position indexes the same list the adapter was built from, so the
            // high-resolution URL belongs to the tapped thumbnail.
            ScreenshotViewerDialog dialog = new ScreenshotViewerDialog(myAd.getScreenShots().get(position).getHigh());
            dialog.show(fragmentManager, dialog.getTag());
        });
        RecyclerView screenShotList = findViewById(R.id.screen_shot_list);
        screenShotList.setHasFixedSize(false);
        screenShotList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        screenShotList.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        Glide.with(getContext()).load(myAd.getAppIconUrl()).centerCrop().into(icon);
        // Touches outside no longer close the dialog; the close icon or the back key still do, and
        // the back key cancels without calling the listener's onClose.
        setCanceledOnTouchOutside(false);

        appTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToApp(myAd.getBtn2Url());
            }
        });
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToApp(myAd.getBtn2Url());
            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is told before cancel, so it runs while the dialog is still
                // showing.
                if (listener != null)
                    listener.onClose();
                MyAdDialog.this.cancel();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After onOk the app page opens, but the dialog itself is not dismissed here and
                // stays open.
                if (listener != null)
                    listener.onOk();
                goToApp(myAd.getBtn2Url());
            }
        });
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onMore();
                goToApp(myAd.getBtn1Url());
            }
        });
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    /**
     * Builds an ACTION_VIEW intent for the URL and limits it to the com.android.vending package,
     * so only that app may handle it; the activity is started from the dialog's context.
     */
    private void goToApp(String url) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.setPackage("com.android.vending");
        getContext().startActivity(intent);
    }

    /**
     * Each callback fires before its button's own action: onOk for the second button, onMore for
     * the first, and onClose for the close icon.
     */
    public interface DialogListener {
        void onOk();
        void onClose();
        void onMore();
    }
}
