/*
 * Shows one playlist's songs, taking its id, name and thumbnail URL from the fragment arguments.
 * onCreate reads the arguments, onCreateView applies the title and thumbnail, and setUpViewModel
 * then builds a PlaylistViewModel for the id and observes the playlist. When the playlist arrives,
 * a name or thumbnail missing from the arguments is taken from it, the empty state appears if it
 * has no songs, and the songs are merged with native ads from the activity-scoped
 * MainActivityViewModel before they reach the adapter. Taps map adapter positions back to song
 * indexes to play a song, or open dialogs that add it to favorites or a playlist, create a
 * playlist or share it.
 */
package com.zendafen.saphira.musicplayer.ui.playlist;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import com.zendafen.saphira.musicplayer.ui.customs.EmptyImageView;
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

public class PlaylistFragment extends BasePlaylistFragment {

    /**
     * Argument keys read in onCreate; the id must be stored as an int. If a bundle is present but
     * has no id key, getInt yields 0 rather than -1.
     */
    public static final String PLAYLIST_ID = "id";
    public static final String PLAYLIST_THUMBNAIL = "thumbnail";
    public static final String PLAYLIST_NAME = "name";

    private String playlistName;
    private String playlistThumbUrl;
    /**
     * -1 means no id was supplied; setUpViewModel then returns at once, so nothing loads and
     * miniLoading is never shown.
     */
    private int playlistId = -1;

    private RelativeLayout emptyContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            playlistName = bundle.getString(PLAYLIST_NAME);
            playlistThumbUrl = bundle.getString(PLAYLIST_THUMBNAIL);
            playlistId = bundle.getInt(PLAYLIST_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setTitle(playlistName);
        // setTitle runs before the base view is built, while setUpThumb runs after it because it
        // loads into the inherited playlistThumb view.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        setUpThumb(playlistThumbUrl);
        // May be null if the layout lacks the view; onPlaylistLoaded checks for that before
        // showing the empty state.
        emptyContainer = v.findViewById(R.id.empty_container);
        return v;
    }

    private void setUpThumb(String url) {
        // A null or empty URL leaves the thumbnail as it is; otherwise Picasso shows
        // placeholder_song until the image loads.
        if (url != null && !url.equals("")) {
            Picasso.get()
                    .load(url)
                    .placeholder(R.drawable.placeholder_song)
                    .into(playlistThumb);

        }
    }

    @Override
    protected void setUpViewModel(View view, final SongAdapter adapter) {
        if (playlistId == -1) {
            return;
        }
        // The activity supplies the Application that the factory passes into the ViewModel.
        if(getActivity() == null){
            return;
        }

        PlaylistViewModelFactory factory = new PlaylistViewModelFactory(getActivity().getApplication(),
                playlistId);
        // Scoped to this fragment, so the provider returns the same instance, and the same
        // playlist LiveData, while the fragment lives.
        final PlaylistViewModel model = new ViewModelProvider(this, factory)
                .get(PlaylistViewModel.class);

        // The indicator stays visible until the native-ads LiveData emits, not merely until the
        // playlist arrives.
        miniLoading.setVisibility(View.VISIBLE);
        // Bound to the view lifecycle, so updates stop once the view is destroyed.
        model.getPlaylist().observe(getViewLifecycleOwner(), playlist -> {
            if (playlist == null) {
                return;
            }

            if(getActivity() == null){
                return;
            }

            // The title comes from the loaded playlist only when the arguments had no name; the
            // title and toolbar are set up again so the new name shows.
            if(playlistName == null){
                setTitle(playlist.getName());
                setUpTitle();
                setUpToolbar(view);
            }

            if (playlistThumbUrl == null) {
                setUpThumb(playlist.getThumbnailUrl());
            }

            List<Song> songs = playlist.getSongs();
            // Runs before the ad merge, so an empty playlist shows its empty state even before any
            // ads arrive.
            onPlaylistLoaded(songs);

            // Scoped to the activity, so this is the same MainActivityViewModel instance that
            // other fragments of the activity get.
            MainActivityViewModel mainActivityViewModel = new ViewModelProvider(getActivity()).get(MainActivityViewModel.class);
            mainActivityViewModel.getNativeAdsSongLiveData().observe(getViewLifecycleOwner(), nativeAds -> {
                miniLoading.setVisibility(View.GONE);
                // The mixed list interleaves ads with songs, so an adapter position is not a song
                // index; the listener below captures this list and songs to convert between them.
                List<Object> mixedDataV2 = AdHelper.getMixedDataV2(songs, nativeAds);
                adapter.updateData(mixedDataV2);
                adapter.notifyDataSetChanged();
                adapter.setListener(new SongAdapter.SongAdapterListener() {
                    @Override
                    public void onClick(int position) {
                        // Converts the tapped position in the mixed list back to an index into
                        // songs.
                        int currentIndex = AdHelper.reCalculateCurrentIndex(position, mixedDataV2);
                        // The song is recorded as recent, then the whole playlist is queued with
                        // playback starting at that index.
                        SharedPrefHelper.getInstance(getContext()).addRecentSong(songs.get(currentIndex));
                        handleSaveQueueAndPlaySong(songs, currentIndex);

                        // The player panel is expanded only when the host activity is
                        // MainActivity.
                        if(getActivity() != null && getActivity() instanceof MainActivity) {
                            ((MainActivity) getActivity()).getSlidingPaneLayout().setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                        }
                    }

                    @Override
                    public void onClickMore(int position) {
                        int currentIndex = AdHelper.reCalculateCurrentIndex(position, mixedDataV2);
                        Song song = songs.get(currentIndex);
                        // A null entry in the song list is ignored and no dialog opens.
                        if (song == null) {
                            return;
                        }
                        String songName = song.getTitle();

                        SongOptionsDialog songOptionsDialog = new SongOptionsDialog(songName);
                        songOptionsDialog.show(getChildFragmentManager(), songOptionsDialog.getTag());
                        songOptionsDialog.setOnActionListener(new SongOptionsDialog.OnActionListener() {
                            @Override
                            public void onAddToFavorite() {
                                // The song row is inserted before the link row that points it at
                                // the favorites playlist; then the dialog closes, a toast shows,
                                // analytics is logged and the remote favorite count is raised.
                                if (getActivity() != null) {
                                    model.insertSong(song);
                                    PlaylistSong playlistSong = new PlaylistSong(song.getId(), AppDatabase.FAVORITES_PLAYLIST_ID);
                                    model.insertPlaylistSong(playlistSong);
                                    songOptionsDialog.dismiss();
                                    Toast.makeText(getActivity(), getResources().getString(R.string.added_to_favorite), Toast.LENGTH_SHORT).show();
                                    Event.logFavoriteSong(FirebaseAnalytics.getInstance(getActivity()), song.getId(), song.getTitle());
                                    MusicRequestService.getInstance(getActivity()).increaseFavorite(song.getId());
                                }
                            }

                            @Override
                            public void onAddTo() {
                                // The options dialog closes before the playlist picker, labelled
                                // with the song name, opens in its place.
                                songOptionsDialog.dismiss();
                                PlaylistListDialog playlistListDialog = new PlaylistListDialog(songName);
                                playlistListDialog.show(getChildFragmentManager(), playlistListDialog.getTag());
                                playlistListDialog.setOnActionListener(new PlaylistListDialog.OnActionListener() {
                                    @Override
                                    public void onAddToPlaylist(Playlist playlist) {
                                        // Same two inserts as for favorites but linked to the
                                        // chosen playlist's id; the remote call here is also
                                        // increaseFavorite.
                                        String songId = song.getId();
                                        model.insertSong(song);
                                        PlaylistSong playlistSong = new PlaylistSong(songId, playlist.getId());
                                        model.insertPlaylistSong(playlistSong);
                                        playlistListDialog.dismiss();
                                        Toast.makeText(getActivity(), getResources().getString(R.string.added_to_my_playlist), Toast.LENGTH_SHORT).show();
                                        if (getActivity() != null) {
                                            Event.logAddToMyPlaylist(FirebaseAnalytics.getInstance(getActivity()),
                                                    song.getId(), song.getTitle(), playlist.getName());
                                            MusicRequestService.getInstance(getActivity()).increaseFavorite(song.getId());
                                        }
                                    }

                                    @Override
                                    public void onCreateNewPlaylist() {

                                        // showcase new playlist dialog
                                        SaveMyPlaylistDialog saveMyPlaylistDialog = new SaveMyPlaylistDialog();
                                        // The new-playlist dialog opens on top of the picker,
                                        // which stays open.
                                        saveMyPlaylistDialog.show(getChildFragmentManager(), saveMyPlaylistDialog.getTag());
                                        saveMyPlaylistDialog.setOnActionListener(new SaveMyPlaylistDialog.OnActionListener() {
                                            @Override
                                            public void onOk(String playlistName) {
                                                // The new playlist is given only a name and is
                                                // stored without the current song; adding the song
                                                // needs another pick from the list.
                                                Playlist playlist = new Playlist();
                                                playlist.setName(playlistName);
                                                model.insertPlaylist(playlist);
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
                                if (getActivity() != null) {
                                    // The share helper receives the activity wrapped in a
                                    // WeakReference rather than as a strong reference.
                                    WeakReference<Activity> activityWeakReference = new WeakReference<>(getActivity());
                                    Helper.shareSong(song, activityWeakReference);
                                    Event.logShareSong(FirebaseAnalytics.getInstance(getActivity()), song.getId(), song.getTitle());
                                }
                            }
                        });
                    }
                });
            });
        });
    }

    @Override
    protected void onPlaylistLoaded(List<Song> songs) {
        // Only the empty case is handled; a non-empty list leaves the container's visibility
        // unchanged.
        if (songs.size() == 0) {
            if (emptyContainer != null) {
                emptyContainer.setVisibility(View.VISIBLE);
                EmptyImageView iv = emptyContainer.findViewById(R.id.empty);
                // The image is switched to its EMPTY state; the info text is set only if that view
                // exists.
                iv.setState(EmptyImageView.EmptyState.EMPTY);
                TextView info = emptyContainer.findViewById(R.id.info);
                if (info != null) {
                    info.setText(R.string.empty_playlist);
                }
            }
        }
    }
}
