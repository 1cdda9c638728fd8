/*
 * Shows the chart as a playlist screen. A fragment-scoped ChartViewModel supplies the chart songs,
 * which fill the base playlist view and the header artwork. The songs are then merged with native
 * ad items from the activity-scoped MainActivityViewModel before they reach the SongAdapter.
 * Because adapter positions count the ad rows, each tap is mapped back to an index in the song
 * list. Tapping a song records it as recent, queues and plays from there, and expands the player
 * panel. The more button opens a chain of dialogs for favoriting, adding to a playlist, creating a
 * playlist or sharing, with local writes going through the same ChartViewModel.
 */
package com.zendafen.saphira.musicplayer.ui.chart;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.adapters.SongAdapter;
import com.zendafen.saphira.musicplayer.base.BasePlaylistFragment;
import com.zendafen.saphira.musicplayer.models.entities.AppStats;
import com.zendafen.saphira.musicplayer.models.entities.Playlist;
import com.zendafen.saphira.musicplayer.models.entities.PlaylistSong;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.network.MusicRequestService;
import com.zendafen.saphira.musicplayer.repositories.AppDatabase;
import com.zendafen.saphira.musicplayer.ui.MainActivity;
import com.zendafen.saphira.musicplayer.ui.MainActivityViewModel;
import com.zendafen.saphira.musicplayer.ui.dialog.PlaylistListDialog;
import com.zendafen.saphira.musicplayer.ui.dialog.SaveMyPlaylistDialog;
import com.zendafen.saphira.musicplayer.ui.dialog.SongOptionsDialog;
import com.zendafen.saphira.musicplayer.utils.AdHelper;
import com.zendafen.saphira.musicplayer.utils.Event;
import com.zendafen.saphira.musicplayer.utils.Helper;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Supplies only the title and the data wiring; views such as miniLoading and playlistThumb, and
 * helpers such as onPlaylistLoaded and handleSaveQueueAndPlaySong, are inherited.
 */
public class ChartFragment extends BasePlaylistFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String getTitle() {
        return getResources().getText(R.string.dashboard_chart).toString();
    }

    @Override
    protected void setUpViewModel(View view, SongAdapter adapter) {
        // Scoped to this fragment, so the chart LiveData outlives configuration changes but not
        // the fragment itself.
        ChartViewModel chartViewModel = new ViewModelProvider(this).get(ChartViewModel.class);

        // The indicator stays visible until the ad list arrives, not just the songs, because it is
        // hidden only inside the nested observer.
        miniLoading.setVisibility(View.VISIBLE);

        // Observed with the view lifecycle owner so that updates stop when the view is destroyed,
        // even though the ViewModel lives on.
        chartViewModel.getChart().observe(getViewLifecycleOwner(), songs -> {
            // A null emission is ignored, so the screen keeps whatever it last showed.
            if (songs == null) return;

            // The base class receives the plain song list, without ad rows.
            onPlaylistLoaded(songs);

            // Header artwork comes from the first song; an empty chart leaves the thumbnail
            // untouched.
            if (songs.size() > 0) {
                Song firstSong = songs.get(0);
                if (firstSong != null) {
                    Picasso.get()
                            .load(firstSong.getArtworkUrl())
                            .placeholder(R.drawable.placeholder_song)
                            .into(playlistThumb);
                }
            }

            // The ads ViewModel is taken from the activity, so its native ad list is shared across
            // that activity. With no attached activity, the adapter never gets data and the
            // loading indicator stays on.
            if (getActivity() != null) {
                new ViewModelProvider(getActivity())
                        .get(MainActivityViewModel.class)
                        .getNativeAdsSongLiveData()
                        .observe(getViewLifecycleOwner(), nativeAdSongs -> {
                            miniLoading.setVisibility(View.GONE);

                            // This is the exact list given to the adapter, and both click handlers
                            // capture it so that positions are mapped back against the same
                            // layout.
                            final List<Object> mixedDataV2 = AdHelper.getMixedDataV2(songs, nativeAdSongs);
                            adapter.updateData(mixedDataV2);
                            adapter.notifyDataSetChanged();
                            adapter.setListener(new SongAdapter.SongAdapterListener() {
                                @Override
                                public void onClick(int position) {
                                    // Converts the adapter position, which counts ad rows, into an
                                    // index in songs; everything below in this handler uses that
                                    // index.
                                    int currentIndex = AdHelper.reCalculateCurrentIndex(position, mixedDataV2);

                                    //save recent song
                                    SharedPrefHelper.getInstance(getContext()).addRecentSong(songs.get(currentIndex));
                                    // The whole chart becomes the queue, and playback starts at
                                    // the tapped song.
                                    handleSaveQueueAndPlaySong(songs, currentIndex);

                                    if (getActivity() != null) {
                                        // The sliding player panel exists only on MainActivity;
                                        // under any other host the song still plays but no panel
                                        // is expanded.
                                        if (getActivity() instanceof MainActivity) {
                                            ((MainActivity) getActivity())
                                                    .getSlidingPaneLayout()
                                                    .setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                                        }
                                    }
                                }


                                @Override
                                public void onClickMore(int position) {
                                    // Same mapping as in onClick, so the options act on the song
                                    // shown at that row.
                                    int currentIndex = AdHelper.reCalculateCurrentIndex(position, mixedDataV2);

                                    final Song song = songs.get(currentIndex);
                                    // A null entry in the chart list opens no dialog.
                                    if (song == null) return;

                                    final String title = song.getTitle();
                                    // A fresh options dialog is created on each tap, and every
                                    // action below works on the song captured here.
                                    SongOptionsDialog songOptionsDialog = new SongOptionsDialog(title);
                                    songOptionsDialog.show(getChildFragmentManager(), songOptionsDialog.getTag());
                                    songOptionsDialog.setOnActionListener(new SongOptionsDialog.OnActionListener() {
                                        @Override
                                        public void onAddToFavorite() {
                                            if (getActivity() != null) {
                                                // Stores the song locally together with a link row
                                                // to the fixed favorites playlist id.
                                                chartViewModel.insertSong(song);
                                                PlaylistSong playlistSong = new PlaylistSong(song.getId(), AppDatabase.FAVORITES_PLAYLIST_ID);
                                                chartViewModel.insertPlaylistSong(playlistSong);

                                                songOptionsDialog.dismiss();
                                                Toast.makeText(getActivity(), getResources().getString(R.string.added_to_favorite), Toast.LENGTH_SHORT).show();
                                                //push event
                                                Event.logFavoriteSong(FirebaseAnalytics.getInstance(getActivity()), song.getId(), song.getTitle());
                                                //make request
                                                MusicRequestService.getInstance(getActivity()).increaseFavorite(song.getId());
                                            }
                                        }

                                        @Override
                                        public void onAddTo() {
                                            // The options dialog is closed before the playlist
                                            // picker opens, so only one of them is on screen.
                                            songOptionsDialog.dismiss();

                                            PlaylistListDialog playlistListDialog = new PlaylistListDialog(title);
                                            playlistListDialog.show(getChildFragmentManager(), playlistListDialog.getTag());
                                            playlistListDialog.setOnActionListener(new PlaylistListDialog.OnActionListener() {
                                                @Override
                                                public void onAddToPlaylist(Playlist playlist) {
                                                    String songId = song.getId();
                                                    // Links the song to the chosen playlist by id; the
                                                    // next line also stores the song itself.
                                                    PlaylistSong playlistSong = new PlaylistSong(songId, playlist.getId());
                                                    chartViewModel.insertSong(song);
                                                    chartViewModel.insertPlaylistSong(playlistSong);

                                                    playlistListDialog.dismiss();
                                                    Toast.makeText(getActivity(), getResources().getString(R.string.added_to_my_playlist), Toast.LENGTH_SHORT).show();

                                                    if (getActivity() != null) {
                                                        //push event
                                                        Event.logAddToMyPlaylist(FirebaseAnalytics.getInstance(getActivity()), song.getId(), song.getTitle(), playlist.getName());
                                                        //make request
                                                        MusicRequestService.getInstance(getActivity()).increaseFavorite(song.getId());
                                                    }
                                                }

                                                @Override
                                                public void onCreateNewPlaylist() {
                                                    // This path saves only a new, empty playlist with
                                                    // the name the user enters; the current song is not
                                                    // linked to it.
                                                    SaveMyPlaylistDialog saveDialog = new SaveMyPlaylistDialog();
                                                    saveDialog.show(getChildFragmentManager(), saveDialog.getTag());
                                                    saveDialog.setOnActionListener(new SaveMyPlaylistDialog.OnActionListener() {
                                                        @Override
                                                        public void onOk(String title) {
                                                            Playlist playlist = new Playlist();
                                                            playlist.setName(title);
                                                            chartViewModel.insertPlaylist(playlist);
                                                            saveDialog.dismiss();

                                                            // The stats are read, changed and written back
                                                            // through SharedPrefHelper; when no stats are stored
                                                            // yet, nothing is counted.
                                                            final AppStats appStats = SharedPrefHelper.getInstance(getActivity()).getAppStats();
                                                            if (appStats != null) {
                                                                appStats.setNumberOfFavorite(appStats.getNumberOfFavorite() + 1);
                                                                SharedPrefHelper.getInstance(getActivity()).saveAppStats(appStats);
                                                            }
                                                        }

                                                        @Override
                                                        public void onCancel() {
                                                            // Cancel only closes the name dialog and saves
                                                            // nothing.
                                                            saveDialog.dismiss();
                                                        }
                                                    });
                                                }
                                            });
                                        }

                                        @Override
                                        public void onShare() {
                                            if (getActivity() != null) {
                                                // The share helper receives the activity through a
                                                // WeakReference rather than a strong reference.
                                                final WeakReference weakReference = new WeakReference(getActivity());
                                                Helper.shareSong(song, weakReference);
                                                Event.logShareSong(FirebaseAnalytics.getInstance(getActivity()), song.getId(), song.getTitle());
                                            }
                                        }
                                    });
                                }
                            });
                        });
            }
        });
    }


}
