/*
 * A bottom sheet for a local song that offers remove and share. A share tap first updates the
 * usage counters in AppStats, which are stored through SharedPrefHelper. It then may show the
 * rating prompt and finally forwards to the listener. The title and the listener reach a fresh
 * instance through its constructor and setter, while a restored instance closes itself in
 * onCreate.
 */
package com.zendafen.saphira.musicplayer.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.models.entities.AppStats;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.Date;

public class LocalSongOptionsDialog extends BottomSheetDialogFragment {

    /**
     * The sheet does not dismiss itself after either callback, so the receiver decides whether it
     * closes.
     */
    public interface OnActionListener {
        void onRemove();
        void onShare();
    }

    private OnActionListener listener;
    private String title;

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    /**
     * The framework recreates the sheet through this constructor, without the caller's listener;
     * onCreate then closes it.
     */
    public LocalSongOptionsDialog() {
    }

    public LocalSongOptionsDialog(String title) {
        this.title = title;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.DialogStyle);
        // Restoration builds the sheet without a listener. The buttons below call the listener
        // directly, so the sheet is closed instead.
        if (savedInstanceState != null && listener == null) {
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_local_song_options, container, false);

        TextView titleTv = view.findViewById(R.id.title);

        if (title != null)
            titleTv.setText(title);

        Button removeButton = view.findViewById(R.id.remove);
        // The listener is invoked without a check, so setOnActionListener must be called before
        // the sheet is shown.
        removeButton.setOnClickListener(v -> listener.onRemove());

        Button share = view.findViewById(R.id.share);
        share.setOnClickListener(v -> {
            // When the fragment is detached, the stats step is skipped, but onShare below still
            // runs.
            if(getActivity() != null) {
                AppStats appStats = SharedPrefHelper.getInstance(getActivity()).getAppStats();
                if (appStats != null) {
                    // Both counters go up by one on every share, and both are read back from the
                    // same stored AppStats.
                    appStats.setNumberOfSongShare(appStats.getNumberOfSongShare() + 1);
                    appStats.setSharedSongCounter(appStats.getSharedSongCounter() + 1);
                    // The stats are saved before the prompt check, so the count persists whether
                    // or not the prompt appears.
                    SharedPrefHelper.getInstance(getActivity()).saveAppStats(appStats);
                    Date currentTime = new Date();
                    // The prompt appears on every third share once the stored minimum time in
                    // epoch milliseconds has passed. For example, when the count moves from 5 to
                    // 6, 6 % 3 == 0, so RateDialog shows if the stored minimum time is at or
                    // before the current time.
                    if ((appStats.getNumberOfSongShare() % 3) == 0 && (appStats.getRateDialogMinDateToShow() <= currentTime.getTime())) {
                        new RateDialog(getActivity(), true).show();
                    }
                }
            }
            // This runs after any rating prompt has been opened and regardless of whether the
            // stats were updated.
            listener.onShare();
        });

        return view;
    }
}
