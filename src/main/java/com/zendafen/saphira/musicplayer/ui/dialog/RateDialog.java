/*
 * Shows a star-rating prompt and stores, in the persisted app stats, the earliest time it may
 * appear again. A rating of 4 or more opens the app's listing through Helper, while a lower rating
 * shows a toast; both push the next showing 100 days out and dismiss. Later pushes it 3 days out
 * only when the dialog was opened automatically, Back pushes it 1 day, and Never pushes it 100
 * days. Each creation also bumps a stored auto-open counter, which decides whether Never is shown.
 */
package com.zendafen.saphira.musicplayer.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.models.entities.AppStats;
import com.zendafen.saphira.musicplayer.utils.Event;
import com.zendafen.saphira.musicplayer.utils.Helper;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Calendar;
import java.util.Date;

public class RateDialog extends Dialog {
    /**
     * Stays false when the style constructor is used, so Later then leaves the stored date alone.
     */
    private boolean autoOpen = false;

    public interface DialogListener {
        void onOk(float starNumber);

        void onLater();

        void onNever();
    }

    private final Context context;
    /**
     * Optional and set through setListener; every callback is skipped while it is null.
     */
    private DialogListener listener;

    public RateDialog(Context context, boolean autoOpen) {
        super(context);

        this.context = context;
        this.autoOpen = autoOpen;
    }

    public RateDialog(Context context, int styleId) {
        super(context, styleId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_rate);

        TextView btnLater = findViewById(R.id.btn_later);
        TextView btnNever = findViewById(R.id.btn_never);
        RatingBar ratingBar = findViewById(R.id.rating_bar);
        setCanceledOnTouchOutside(false);

        ratingBar.setOnRatingBarChangeListener((ratingBarView, rating, fromUser) -> {
            Event.logRateStars(FirebaseAnalytics.getInstance(getContext()), rating);
            // Only ratings of 4 or more call onOk; a lower rating closes the dialog without
            // telling the listener.
            if (rating >= 4.0) {
                Helper.goToMyApp(getContext(),true);
                addManyDays();

                if (listener != null) listener.onOk(rating);
                dismiss();
            }
            else {
                Toast.makeText(getContext(), R.string.rate_low_message, Toast.LENGTH_LONG).show();
                addManyDays();
                dismiss();
            }
        });

        btnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Event.logRateLater(FirebaseAnalytics.getInstance(getContext()));
                if (listener != null) listener.onLater();

                if (autoOpen) {
                    addDays(3);
                }
                cancel();
            }
        });

        btnNever.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Event.logRateLater(FirebaseAnalytics.getInstance(getContext()));
                if (listener != null) listener.onNever();
                addManyDays();

                cancel();
            }
        });

        // Returning true consumes every key, not only Back, so the dialog's default Back handling
        // never runs.
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    addDays(1);
                    cancel();
                }
                return true;
            }
        });

        AppStats appStats = SharedPrefHelper.getInstance(context).getAppStats();

        if (appStats != null) {
            // Never stays hidden unless the dialog was auto-opened and the counter is already
            // above zero; for example, the first auto-open sees 0 and hides it, and the next one
            // sees 1 and shows it.
            if (!autoOpen || appStats.getNumberOfRateDialogAutoOpen() == 0) {
                btnNever.setVisibility(View.GONE);
            }

            // Incremented on every creation, auto-opened or not, and saved at once so the next
            // creation sees the new count.
            appStats.setNumberOfRateDialogAutoOpen(appStats.getNumberOfRateDialogAutoOpen() + 1);
            SharedPrefHelper.getInstance(context).saveAppStats(appStats);
        }
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    private void addDays(int dayNum) {
        // The offset is computed in int milliseconds; for example, addDays(3) gives 3 * 86,400,000
        // = 259,200,000 ms added to now.
        long millis = System.currentTimeMillis() + (dayNum * 24 * 60 * 60 * 1000);
        AppStats appStats = SharedPrefHelper.getInstance(context).getAppStats();

        if (appStats != null) {
            appStats.setRateDialogMinDateToShow(millis);
            SharedPrefHelper.getInstance(context).saveAppStats(appStats);
        }
    }

    private void addManyDays() {
        Date currentDate = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(currentDate);
        // Calendar.add advances by calendar days, so the result is 100 days after the current
        // moment.
        cal.add(Calendar.DATE, 100);
        Date newDate = cal.getTime();

        long millis = newDate.getTime();
        AppStats appStats = SharedPrefHelper.getInstance(context).getAppStats();

        if (appStats != null) {
            appStats.setRateDialogMinDateToShow(millis);
            SharedPrefHelper.getInstance(context).saveAppStats(appStats);
        }
    }
}
