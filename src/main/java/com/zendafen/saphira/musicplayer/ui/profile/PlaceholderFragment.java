/*
 * Builds one tab of the profile screen, chosen by the tab-type argument: a list of favorite songs,
 * or a two-column grid of the user's own playlists. Both tabs observe the ProfileViewModel scoped
 * to the parent ProfileFragment, so their content follows whatever profile the parent loads. The
 * favorites tab mixes native ads into the song list and maps a tapped row back to its song before
 * playing it or opening its options. The options dialog can add the song to favorites or to a
 * local playlist, create a new playlist, or share the song.
 */
package com.zendafen.saphira.musicplayer.ui.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.adapters.PlaylistAdapter;
import com.zendafen.saphira.musicplayer.adapters.SongAdapter;
import com.zendafen.saphira.musicplayer.base.BasePlayFragment;
import com.zendafen.saphira.musicplayer.base.TabInterface;
import com.zendafen.saphira.musicplayer.interfaces.PlaylistType;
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
import com.zendafen.saphira.musicplayer.ui.playlist.PlaylistViewModel;
import com.zendafen.saphira.musicplayer.ui.playlist.PlaylistViewModelFactory;
import com.zendafen.saphira.musicplayer.utils.AdHelper;
import com.zendafen.saphira.musicplayer.utils.Event;
import com.zendafen.saphira.musicplayer.utils.Helper;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PlaceholderFragment extends BasePlayFragment implements TabInterface {
    public static final int TAB_MY_PLAYLIST = 0;
    public static final int TAB_FAVORITE = 1;

    private static final String TAB_TYPE = "tab_type";
    /**
     * Stays TAB_FAVORITE when the fragment has no arguments.
     */
    private int tabType = TAB_FAVORITE;
    private int userId;

    private ProfileViewModel profileViewModel;

    /**
     * Values go through the arguments bundle because Android restores arguments when it recreates
     * the fragment, while constructor fields would be lost.
     */
    public static PlaceholderFragment newInstance(int type, int userId) {
        Bundle bundle = new Bundle();
        bundle.putInt(TAB_TYPE, type);
        bundle.putInt("user_id", userId);
        PlaceholderFragment fragment = new PlaceholderFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, userId stays 0 and the favorites tab is shown.
        if (getArguments() != null) {
            tabType = getArguments().getInt(TAB_TYPE);
            userId = getArguments().getInt("user_id");
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Without an activity the activity-scoped view model can't be obtained, so nothing is
        // inflated and the container is returned.
        if (getActivity() == null) {
            return container;
        }
        // The cast requires the parent to be ProfileFragment; any other parent throws
        // ClassCastException. Scoping the view model to the parent lets both tabs share one
        // profile.
        ProfileFragment parentFragment = (ProfileFragment) getParentFragment();
        profileViewModel = new ViewModelProvider(parentFragment).get(ProfileViewModel.class);
        MainActivityViewModel mainActivityViewModel = new ViewModelProvider(getActivity()).get(MainActivityViewModel.class);
        // Starts loading native ads for either tab. Only the favorites tab reads them, through
        // getNativeAdsSongLiveData.
        mainActivityViewModel.loadNativeSongAds();
        View root;
        // Any tab type other than TAB_FAVORITE falls to the playlists tab.
        if (tabType == TAB_FAVORITE) {
            root = inflater.inflate(R.layout.fragment_profile_tab_favorite, container, false);
            setUpFavorites(root);
        } else {
            root = inflater.inflate(R.layout.fragment_profile_tab_playlist, container, false);
            setUpMyPlaylist(root);
        }
        return root;
    }

    /**
     * Wires the favorites list to two sources, the profile and the native ads, rebuilding the
     * shown list whenever either changes.
     */
    private void setUpFavorites(View root) {
        RecyclerView recyclerView = root.findViewById(R.id.item_rv);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(root.getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        SongAdapter adapter = new SongAdapter(getContext(), R.layout.row_song_favorite);
        recyclerView.setAdapter(adapter);

        EmptyImageView ivEmpty = root.findViewById(R.id.empty);
        // The empty view stays visible until the first non-null profile arrives; its EMPTY state
        // is set only when that profile has no favorites.
        ivEmpty.setVisibility(View.VISIBLE);
        profileViewModel.getProfile().observe(getViewLifecycleOwner(), profile -> {
            if (profile == null) {
                return;
            }
            if (profile.getFavoriteSongs().size() == 0) {
                ivEmpty.setVisibility(View.VISIBLE);
                ivEmpty.setState(EmptyImageView.EmptyState.EMPTY);
            } else {
                ivEmpty.setVisibility(View.GONE);
            }
            if (getActivity() == null) {
                return;
            }
            MainActivityViewModel mainActivityViewModel = new ViewModelProvider(getActivity()).get(MainActivityViewModel.class);
            // Each ad update rebuilds the mixed list from the current favorites. The listener is
            // reset each time so it uses the same mixedData the adapter shows. The ads observer of
            // the previous profile is removed, so its stale favorites are not shown.
            mainActivityViewModel.getNativeAdsSongLiveData().removeObservers(getViewLifecycleOwner());
            mainActivityViewModel.getNativeAdsSongLiveData().observe(getViewLifecycleOwner(), nativeAds -> {
                // The mixed list contains ad rows, so adapter positions do not equal indexes into
                // the favorites list.
                List<Object> mixedData = AdHelper.getMixedDataV2(profile.getFavoriteSongs(), nativeAds);
                adapter.updateData(mixedData);
                adapter.notifyDataSetChanged();
                adapter.setListener(new SongAdapter.SongAdapterListener() {
                    @Override
                    public void onClick(int index) {
                        List<Song> favoriteSongs = profile.getFavoriteSongs();
                        // Maps the adapter position, which counts ad rows, to an index into
                        // favoriteSongs using the same mixedData the adapter shows.
                        int reCalculateIndex = AdHelper.reCalculateCurrentIndex(index, mixedData);
                        SharedPrefHelper.getInstance(getContext()).addRecentSong(favoriteSongs.get(reCalculateIndex));
                        // The whole favorites list becomes the queue, and playback starts at the
                        // tapped song.
                        handleSaveQueueAndPlaySong(favoriteSongs, reCalculateIndex);
                        // The player panel is expanded only when the host is MainActivity; the
                        // song plays either way.
                        if (getActivity() == null || !(getActivity() instanceof MainActivity)) {
                            return;
                        }
                        MainActivity mainActivity = (MainActivity) getActivity();
                        mainActivity.getSlidingPaneLayout().setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                    }

                    @Override
                    public void onClickMore(int index) {
                        List<Song> favoriteSongs = profile.getFavoriteSongs();
                        int reCalculateIndex = AdHelper.reCalculateCurrentIndex(index, mixedData);
                        onClickMoreOfSong(favoriteSongs, reCalculateIndex);
                    }
                });
            });
        });
    }

    /**
     * Opens the options dialog for favoriteSongs at index. The index must already exclude ad rows,
     * and an out-of-range index throws from get.
     */
    final void onClickMoreOfSong(List<Song> favoriteSongs, int index) {
        if (getActivity() == null) {
            return;
        }
        PlaylistViewModelFactory factory = new PlaylistViewModelFactory(getActivity().getApplication(), -1);
        // The factory is used only when this fragment has no PlaylistViewModel yet. Later calls
        // get the same instance back, along with whatever arguments it was first created with.
        PlaylistViewModel playlistViewModel = new ViewModelProvider(this, factory).get(PlaylistViewModel.class);
        Song song = favoriteSongs.get(index);
        // For a null entry no dialog is opened.
        if (song == null) {
            return;
        }
        String title = song.getTitle();
        SongOptionsDialog songOptionsDialog = new SongOptionsDialog(title);
        songOptionsDialog.show(getChildFragmentManager(), songOptionsDialog.getTag());
        songOptionsDialog.setOnActionListener(new SongOptionsDialog.OnActionListener() {
            @Override
            public void onAddToFavorite() {
                if (getActivity() == null) {
                    return;
                }
                // The song row is stored before the PlaylistSong row that links it to the
                // favorites playlist.
                playlistViewModel.insertSong(song);
                // Favorite songs are kept in playlist 1
                PlaylistSong playlistSong = new PlaylistSong(song.getId(), AppDatabase.FAVORITES_PLAYLIST_ID);
                playlistViewModel.insertPlaylistSong(playlistSong);
                songOptionsDialog.dismiss();
                Toast.makeText(getActivity(), getResources().getString(R.string.added_to_favorite), Toast.LENGTH_SHORT).show();
                Event.logFavoriteSong(FirebaseAnalytics.getInstance(getActivity()), song.getId(), song.getTitle());
                // Besides the local insert, the server's favorite count for the song is also
                // increased.
                MusicRequestService.getInstance(getActivity()).increaseFavorite(song.getId());
            }

            @Override
            public void onAddTo() {
                // The options dialog is closed before the playlist picker opens, so only one
                // dialog is on screen.
                songOptionsDialog.dismiss();
                PlaylistListDialog playlistListDialog = new PlaylistListDialog(title);
                playlistListDialog.show(getChildFragmentManager(), playlistListDialog.getTag());
                playlistListDialog.setOnActionListener(new PlaylistListDialog.OnActionListener() {
                    @Override
                    public void onAddToPlaylist(Playlist playlist) {
                        String songId = song.getId();
                        // As with favorites, the song row is inserted first and then linked to the
                        // chosen playlist by its id.
                        playlistViewModel.insertSong(song);
                        PlaylistSong playlistSong = new PlaylistSong(songId, playlist.getId());
                        playlistViewModel.insertPlaylistSong(playlistSong);
                        playlistListDialog.dismiss();
                        Toast.makeText(getActivity(), getResources().getString(R.string.added_to_my_playlist), Toast.LENGTH_SHORT).show();
                        if (getActivity() != null) {
                            Event.logAddToMyPlaylist(FirebaseAnalytics.getInstance(getActivity()), song.getId(), song.getTitle(), playlist.getName());
                            // Adding to a user playlist also increases the song's favorite count
                            // on the server.
                            MusicRequestService.getInstance(getActivity()).increaseFavorite(song.getId());
                        }
                    }

                    @Override
                    public void onCreateNewPlaylist() {
                        SaveMyPlaylistDialog bottomSheetFragment = new SaveMyPlaylistDialog();
                        bottomSheetFragment.show(getChildFragmentManager(), bottomSheetFragment.getTag());
                        bottomSheetFragment.setOnActionListener(new SaveMyPlaylistDialog.OnActionListener() {
                            @Override
                            public void onOk(String playlistName) {
                                // Only a playlist with the typed name is stored; the song is not
                                // added to it here, and the user picks it again from the list.
                                Playlist playlist = new Playlist();
                                playlist.setName(playlistName);
                                playlistViewModel.insertPlaylist(playlist);
                                bottomSheetFragment.dismiss();
                            }

                            @Override
                            public void onCancel() {
                                bottomSheetFragment.dismiss();
                            }
                        });
                    }
                });
            }

            @Override
            public void onShare() {
                // Sharing and its analytics event happen only while the fragment is attached.
                if (getActivity() != null) {
                    WeakReference reference = new WeakReference<>(getActivity());
                    Helper.shareSong(song, reference);
                    Event.logShareSong(FirebaseAnalytics.getInstance(getActivity()), song.getId(), song.getTitle());
                }
            }
        });
    }

    /**
     * Fills the grid from the profile's own playlists and rebuilds the adapter data and the click
     * listener on every profile update.
     */
    private void setUpMyPlaylist(View root) {
        RecyclerView recyclerView = root.findViewById(R.id.item_rv);
        recyclerView.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(root.getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        PlaylistAdapter adapter = new PlaylistAdapter(getContext(), R.layout.row_playlist_user);
        recyclerView.setAdapter(adapter);
        EmptyImageView ivEmpty = root.findViewById(R.id.empty);
        ivEmpty.setVisibility(View.VISIBLE);
        profileViewModel.getProfile().observe(getViewLifecycleOwner(), profile -> {
            if (profile == null) {
                return;
            }
            List<Playlist> myPlaylists = profile.getMyPlaylists();
            if (myPlaylists.size() == 0) {
                ivEmpty.setVisibility(View.VISIBLE);
                ivEmpty.setState(EmptyImageView.EmptyState.EMPTY);
            } else {
                ivEmpty.setVisibility(View.GONE);
            }
            // Marks the rows as local playlists for the adapter.
            adapter.setPlaylistType(PlaylistType.LOCAL);
            // The adapter gets a copy in the same order, so a position in the adapter indexes
            // myPlaylists directly in the listener below.
            adapter.updateData(new ArrayList<>(myPlaylists));
            adapter.notifyDataSetChanged();
            // The listener is replaced on each update, so it always reads the list that is
            // currently shown.
            adapter.setListener(position -> {
                Playlist playlist = myPlaylists.get(position);
                Bundle data = new Bundle();
                data.putInt("id", playlist.getId());
                data.putString("name", playlist.getName());
                data.putString("thumbnail", playlist.getThumbnailUrl());
                // The interstitial is shown first, and navigation runs in its callback; the cast
                // requires the host to be MainActivity. Without an activity, navigation happens at
                // once.
                if (getActivity() != null) {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.showInterstitial(() -> Navigation.findNavController(root).navigate(R.id.action_view_profile_playlist, data));
                } else {
                    Navigation.findNavController(root).navigate(R.id.action_view_profile_playlist, data);
                }
            });
        });
    }
}
