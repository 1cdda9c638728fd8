/*
 * Bottom sheet that lists the user's playlists from its own view model, with an optional title and
 * a button for making a new playlist. Picking a playlist raises two counters in the saved app
 * stats, may show a rate dialog, and passes the playlist to the listener. Neither the title nor
 * the listener is saved, so a sheet recreated without a listener closes itself.
 */
package com.zendafen.saphira.musicplayer.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.adapters.PlaylistAdapter;
import com.zendafen.saphira.musicplayer.models.entities.AppStats;
import com.zendafen.saphira.musicplayer.models.entities.Playlist;
import com.zendafen.saphira.musicplayer.ui.dialog.viewModels.PlaylistListDialogViewModel;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.Date;

public class PlaylistListDialog extends BottomSheetDialogFragment {

    /**
     * Kept only in memory; after recreation it is null and the layout's own title text stays.
     */
    @Nullable
    private String title;
    @Nullable
    private OnActionListener listener;

    /**
     * The framework recreates the sheet through this constructor, without the caller's listener;
     * onCreate then closes it.
     */
    public PlaylistListDialog() {
    }

    public PlaylistListDialog(@Nullable String title) {
        this.title = title;
    }

    public void setOnActionListener(@Nullable OnActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle);
        // Only a restored sheet can lack a listener at this point, so it is closed instead of
        // offering actions that would reach no one.
        if (savedInstanceState != null && listener == null) {
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_my_playlist_list, container, false);

        TextView titleTv = view.findViewById(R.id.title);
        if (title != null) {
            titleTv.setText(title);
        }

        Button newPlaylistBtn = view.findViewById(R.id.new_playlist);
        newPlaylistBtn.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCreateNewPlaylist();
            }
        });

        RecyclerView playlistListRv = view.findViewById(R.id.playlist_list_rv);
        playlistListRv.setHasFixedSize(true);
        playlistListRv.setLayoutManager(new LinearLayoutManager(view.getContext(), RecyclerView.VERTICAL, false));

        PlaylistAdapter playlistAdapter = new PlaylistAdapter(getContext(), R.layout.row_playlist_pick);
        playlistListRv.setAdapter(playlistAdapter);

        PlaylistListDialogViewModel viewModel = new ViewModelProvider(this).get(PlaylistListDialogViewModel.class);
        viewModel.getMyPlaylists().observe(getViewLifecycleOwner(), playlists -> {
            // The adapter gets a copy, while the click handler indexes the emitted list; both keep
            // the same order.
            playlistAdapter.updateData(new ArrayList<>(playlists));
            playlistAdapter.notifyDataSetChanged();
            playlistAdapter.setListener(index -> {

                if (getActivity() != null) {
                    // Null stats skip both the counters and the rate dialog but not the listener
                    // call below.
                    AppStats appStats = SharedPrefHelper.getInstance(getActivity()).getAppStats();
                    if (appStats != null) {
                        appStats.setNumberOfAddToPlaylist(appStats.getNumberOfAddToPlaylist() + 1);
                        appStats.setAddSongToLocalCounter(appStats.getAddSongToLocalCounter() + 1);
                        // The raised counters are saved before the rate check, so a tap that shows
                        // the dialog is already counted.
                        SharedPrefHelper.getInstance(getActivity()).saveAppStats(appStats);

                        long now = new Date().getTime();
                        // Shows the rate dialog once getNumberOfAddSongToLocal is above 2, for
                        // example 3, and the current epoch time in milliseconds has reached the
                        // stored minimum show time.
                        if (appStats.getNumberOfAddSongToLocal() > 2 && appStats.getRateDialogMinDateToShow() <= now) {
                            new RateDialog(getActivity(), true).show();
                        }
                    }
                }

                // Runs even when the activity is gone or the stats are null.
                if (listener != null) {
                    listener.onAddToPlaylist(playlists.get(index));
                }
            });
        });

        return view;
    }

    public interface OnActionListener {
        void onAddToPlaylist(Playlist playlist);

        void onCreateNewPlaylist();
    }
}
