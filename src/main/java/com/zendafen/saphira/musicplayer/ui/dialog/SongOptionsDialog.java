/*
 * Shows a bottom sheet of song actions (favorite, add to, share and, for recent songs only, remove
 * from recent) and forwards each tap to callbacks the caller sets. Favorite and share taps also
 * bump counters in the AppStats kept by SharedPrefHelper, save them, and may open a RateDialog.
 * Callers set the listeners and the song type before the sheet's view is created, because
 * onCreateView reads them once to wire and show the buttons.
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
import com.zendafen.saphira.musicplayer.interfaces.SongType;
import com.zendafen.saphira.musicplayer.models.entities.AppStats;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.Date;

public class SongOptionsDialog extends BottomSheetDialogFragment {

    /**
     * Called by the favorite, add-to and share buttons; onCreate treats its absence after a
     * restore as the sign to close the sheet.
     */
    private OnActionListener listener;

    /**
     * Only wired when songType is RECENT; if it stays null, the remove button does nothing on tap.
     */
    private OnRemoveFromRecentListener onRemoveFromRecentListener;

    private String title;

    /**
     * Defaults to SERVER, so the remove-from-recent button stays hidden unless setSongType(RECENT)
     * is called before the view is built.
     */
    private SongType songType = SongType.SERVER;

    /**
     * The framework recreates the sheet through this constructor, without the caller's listeners;
     * onCreate then closes it.
     */
    public SongOptionsDialog() {
    }

    /**
     * The title replaces the header text; a null title leaves the layout's own text in place.
     */
    public SongOptionsDialog(String title) {
        this.title = title;
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    public void setOnRemoveFromRecentListener(OnRemoveFromRecentListener onRemoveFromRecentListener) {
        this.onRemoveFromRecentListener = onRemoveFromRecentListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect before the dialog is built, which onCreate precedes.
        setStyle(STYLE_NORMAL, R.style.DialogStyle);
        // A non-null state means the framework rebuilt the sheet with no callbacks attached, so it
        // closes instead of showing buttons that cannot reach the caller.
        if (savedInstanceState != null && listener == null) {
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bottom_sheet_song_options, container, false);

        TextView tvTitle = v.findViewById(R.id.title);
        if (title != null) {
            tvTitle.setText(title);
        }

        Button btnFavorite = v.findViewById(R.id.favorite);
        btnFavorite.setOnClickListener(view -> {
            if (getActivity() != null) {
                // Read, increment, save: two taps in a row each load the saved stats, so the
                // second sees the first's count. When no stats are stored, nothing is counted, but
                // the callback still runs.
                AppStats appStats = SharedPrefHelper.getInstance(getActivity()).getAppStats();
                if (appStats != null) {
                    appStats.setNumberOfFavorite(appStats.getNumberOfFavorite() + 1);
                    appStats.setAddSongToLocalCounter(appStats.getAddSongToLocalCounter() + 1);
                    SharedPrefHelper.getInstance(getActivity()).saveAppStats(appStats);

                    long currentTime = new Date().getTime();
                    // The count reaches 3 on the third favorite, and from then on every favorite
                    // may show the rate dialog once the stored minimum date has passed.
                    if (appStats.getNumberOfFavorite() > 2
                            && appStats.getRateDialogMinDateToShow() <= currentTime) {
                        RateDialog rateDialog = new RateDialog(getActivity(), true);
                        rateDialog.show();
                    }
                }
            }
            // Runs outside the activity check, so the caller is told even when the sheet is
            // detached.
            listener.onAddToFavorite();
        });

        Button btnAddTo = v.findViewById(R.id.add_to_playlist);
        btnAddTo.setOnClickListener(view -> listener.onAddTo());

        Button btnRemoveFromRecent = v.findViewById(R.id.remove_from_recent);
        // Visibility is decided once, when the view is made; changing songType later does not
        // update it.
        if (songType == SongType.RECENT) {
            btnRemoveFromRecent.setVisibility(View.VISIBLE);
            btnRemoveFromRecent.setOnClickListener(view -> {
                if (onRemoveFromRecentListener != null) {
                    onRemoveFromRecentListener.onClick();
                }
            });
        } else {
            btnRemoveFromRecent.setVisibility(View.GONE);
        }

        Button btnShare = v.findViewById(R.id.share);
        btnShare.setOnClickListener(view -> {
            if (getActivity() != null) {
                AppStats appStats = SharedPrefHelper.getInstance(getActivity()).getAppStats();
                if (appStats != null) {
                    appStats.setNumberOfSongShare(appStats.getNumberOfSongShare() + 1);
                    appStats.setSharedSongCounter(appStats.getSharedSongCounter() + 1);
                    SharedPrefHelper.getInstance(getActivity()).saveAppStats(appStats);

                    long currentTime = new Date().getTime();
                    // Only every third share is eligible for the rate dialog (counts 3, 6, 9…),
                    // and then only once the stored minimum date is reached.
                    if (appStats.getNumberOfSongShare() % 3 == 0
                            && appStats.getRateDialogMinDateToShow() <= currentTime) {
                        RateDialog rateDialog = new RateDialog(getActivity(), true);
                        rateDialog.show();
                    }
                }
            }
            listener.onShare();
        });

        return v;
    }

    public void setSongType(SongType songType) {
        this.songType = songType;
    }

    public SongType getSongType() {
        return this.songType;
    }

    /**
     * Actions the host must handle; the sheet itself performs none of them.
     */
    public interface OnActionListener {
        void onAddToFavorite();
        void onAddTo();
        void onShare();
    }

    public interface OnRemoveFromRecentListener {
        void onClick();
    }
}
