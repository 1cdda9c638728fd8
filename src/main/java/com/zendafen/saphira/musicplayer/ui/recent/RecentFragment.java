/*
 * Shows the recently played songs as a playlist screen, with native ad items mixed into the rows,
 * and lets the user play a song or open its options. setUpViewModel overrides the base playlist
 * fragment's hook and receives the adapter. The song list from RecentViewModel arrives first; each
 * emission of the activity-wide native ad LiveData then rebuilds the mixed rows and the click
 * listeners. Adapter positions count ad rows, so every click maps the position back to an index in
 * the song list before using it. The options dialog leads to the playlist chooser and then to the
 * new-playlist dialog, and each one writes through RecentViewModel.
 */
package com.zendafen.saphira.musicplayer.ui.recent;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.adapters.SongAdapter;
import com.zendafen.saphira.musicplayer.base.BasePlaylistFragment;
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

public class RecentFragment extends BasePlaylistFragment {


    public RecentFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String getTitle() {
        return getResources().getText(R.string.dashboard_recently_played).toString();
    }

    @Override
    protected void setUpViewModel(View view, SongAdapter adapter) {
        // This ViewModel is scoped to the fragment, and it reads the stored recent list once, when
        // it is created.
        RecentViewModel recentViewModel = new ViewModelProvider(this).get(RecentViewModel.class);

        // The spinner is hidden only when native ad data arrives, not when songs arrive. A null
        // song list leaves it showing.
        miniLoading.setVisibility(View.VISIBLE);

        recentViewModel.getRecentSongs().observe(getViewLifecycleOwner(), list -> {

            if (list == null) {
                return;
            }

            if (getActivity() == null) {
                return;
            }

            onPlaylistLoaded(list);

            // The header thumbnail uses the first song's artwork. Picasso shows the placeholder
            // while the image loads.
            if (list.size() > 0) {
                Song song = list.get(0);
                if (song != null) {
                    Picasso.get()
                            .load(song.getArtworkUrl())
                            .placeholder(R.drawable.placeholder_song)
                            .into(playlistThumb);
                }
            }

            if (getActivity() != null) {
                // Native ad songs come from the activity-scoped ViewModel, so every fragment in
                // MainActivity observes the same ad list.
                MainActivityViewModel mainActivityViewModel = new ViewModelProvider(getActivity()).get(MainActivityViewModel.class);
                // A further observer is registered each time the recent list emits. LiveData
                // delivers the current value at once if the ads are already loaded.
                mainActivityViewModel.getNativeAdsSongLiveData().observe(getViewLifecycleOwner(), nativeAdsSongs -> {
                    miniLoading.setVisibility(View.GONE);

                    // mixedDataV2 includes ad items as well as songs, so its positions differ from
                    // indexes into list. The click handlers below convert positions with
                    // reCalculateCurrentIndex before reading list.
                    List<Object> mixedDataV2 = AdHelper.getMixedDataV2(list, nativeAdsSongs);
                    adapter.updateData(mixedDataV2);
                    adapter.notifyDataSetChanged();

                    adapter.setListener(new SongAdapter.SongAdapterListener() {
                        @Override
                        public void onClick(int position) {
                            int currentIndex = AdHelper.reCalculateCurrentIndex(position, mixedDataV2);
                            // The song is recorded in shared preferences before playback starts.
                            // RecentViewModel read its list only at construction, so this screen
                            // does not change until the ViewModel is recreated.
                            SharedPrefHelper.getInstance(getContext()).addRecentSong(list.get(currentIndex));
                            // The whole recent list becomes the queue, and playback starts from
                            // the tapped song.
                            handleSaveQueueAndPlaySong(list, currentIndex);

                            // The player panel expands only when the host is MainActivity, which
                            // owns the sliding layout.
                            if (getActivity() != null && getActivity() instanceof MainActivity) {
                                ((MainActivity) getActivity()).getSlidingPaneLayout().setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                            }
                        }

                        @Override
                        public void onClickMore(int position) {
                            int currentIndex = AdHelper.reCalculateCurrentIndex(position, mixedDataV2);
                            final Song song = list.get(currentIndex);
                            // A null entry in the stored list opens no dialog.
                            if (song == null) {
                                return;
                            }
                            final String title = song.getTitle();
                            final SongOptionsDialog dialog = new SongOptionsDialog(title);
                            dialog.show(getChildFragmentManager(), dialog.getTag());

                            dialog.setOnActionListener(new SongOptionsDialog.OnActionListener() {
                                @Override
                                public void onAddToFavorite() {
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    // The song is saved locally, then linked to the favorites
                                    // playlist through its fixed id constant.
                                    recentViewModel.insertSong(song);
                                    // playlist id 1 is the favorites playlist
                                    PlaylistSong playlistSong = new PlaylistSong(song.getId(), AppDatabase.FAVORITES_PLAYLIST_ID);
                                    recentViewModel.insertPlaylistSong(playlistSong);
                                    dialog.dismiss();
                                    Toast.makeText(getActivity(), getResources().getString(R.string.added_to_favorite), Toast.LENGTH_SHORT).show();
                                    Event.logFavoriteSong(FirebaseAnalytics.getInstance(getActivity()), song.getId(), song.getTitle());

                                    //increase favorites count
                                    MusicRequestService.getInstance(getActivity()).increaseFavorite(song.getId());
                                }

                                @Override
                                public void onAddTo() {
                                    // The options dialog closes before the playlist chooser opens.
                                    dialog.dismiss();

                                    final PlaylistListDialog playlistListDialog = new PlaylistListDialog(title);
                                    playlistListDialog.show(getChildFragmentManager(), playlistListDialog.getTag());
                                    playlistListDialog.setOnActionListener(new PlaylistListDialog.OnActionListener() {
                                        @Override
                                        public void onAddToPlaylist(Playlist playlist) {
                                            String songId = song.getId();

                                            // The link pairs the song's id with the chosen
                                            // playlist's id, and the song row is written before
                                            // the link.
                                            PlaylistSong playlistSong = new PlaylistSong(songId, playlist.getId());
                                            recentViewModel.insertSong(song);
                                            recentViewModel.insertPlaylistSong(playlistSong);

                                            playlistListDialog.dismiss();
                                            Toast.makeText(getActivity(), getResources().getString(R.string.added_to_my_playlist), Toast.LENGTH_SHORT).show();

                                            // The analytics event and the favorite counter run
                                            // only while the fragment is still attached.
                                            if (getActivity() != null) {
                                                Event.logAddToMyPlaylist(FirebaseAnalytics.getInstance(getActivity()), song.getId(), song.getTitle(), playlist.getName());

                                                //increase favorites count
                                                MusicRequestService.getInstance(getActivity()).increaseFavorite(song.getId());
                                            }
                                        }

                                        @Override
                                        public void onCreateNewPlaylist() {
                                            // This path only inserts a new named playlist. The
                                            // song is not added to it here, and the chooser dialog
                                            // is not dismissed.
                                            final SaveMyPlaylistDialog saveMyPlaylistDialog = new SaveMyPlaylistDialog();
                                            saveMyPlaylistDialog.show(getChildFragmentManager(), saveMyPlaylistDialog.getTag());
                                            saveMyPlaylistDialog.setOnActionListener(new SaveMyPlaylistDialog.OnActionListener() {
                                                @Override
                                                public void onOk(String name) {
                                                    Playlist playlist = new Playlist();
                                                    playlist.setName(name);
                                                    recentViewModel.insertPlaylist(playlist);
                                                    saveMyPlaylistDialog.dismiss();
                                                }

                                                @Override
                                                public void onCancel() {
                                                    saveMyPlaylistDialog.dismiss();
                                                }
                                            });
                                        }
                                    });
                                }

                                @Override
                                public void onShare() {
                                    // Sharing and its analytics event happen only while attached.
                                    // Helper.shareSong receives the activity through a
                                    // WeakReference.
                                    if (getActivity() != null) {
                                        WeakReference<Activity> activityWeakRef = new WeakReference<>(getActivity());
                                        Helper.shareSong(song, activityWeakRef);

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
