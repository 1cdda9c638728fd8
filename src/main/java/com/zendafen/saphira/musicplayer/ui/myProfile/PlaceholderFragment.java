/*
 * Builds one of two profile tabs, picked by an int stored in the fragment's arguments: a list of
 * favorite songs, or a two-column grid of local playlists with a header row for creating one. The
 * tab type is read in onCreate, so instances should come from newInstance. onCreateView then
 * inflates the matching layout and wires LiveData observers from an activity-scoped
 * MyProfileViewModel to the view lifecycle. Favorites are mixed with native ads from
 * MainActivityViewModel, so every tapped position is mapped back to a song index before playback
 * or options. Playlist and song actions go through dialogs that change data through the view
 * model, and sync removals with MusicRequestService when a session user has an API token.
 */
package com.zendafen.saphira.musicplayer.ui.myProfile;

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
import com.zendafen.saphira.musicplayer.models.entities.AppStats;
import com.zendafen.saphira.musicplayer.models.entities.Playlist;
import com.zendafen.saphira.musicplayer.models.entities.PlaylistSong;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.models.entities.User;
import com.zendafen.saphira.musicplayer.network.MusicRequestService;
import com.zendafen.saphira.musicplayer.repositories.AppDatabase;
import com.zendafen.saphira.musicplayer.ui.MainActivity;
import com.zendafen.saphira.musicplayer.ui.MainActivityViewModel;
import com.zendafen.saphira.musicplayer.ui.customs.EmptyImageView;
import com.zendafen.saphira.musicplayer.ui.dialog.ConfirmRemoveMyPlaylistDialog;
import com.zendafen.saphira.musicplayer.ui.dialog.LocalPlaylistOptionsDialog;
import com.zendafen.saphira.musicplayer.ui.dialog.LocalSongOptionsDialog;
import com.zendafen.saphira.musicplayer.ui.dialog.SaveMyPlaylistDialog;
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

    /**
     * Only TAB_FAVORITE is tested in onCreateView; TAB_MY_PLAYLIST, or any other value, falls
     * through to the playlist layout.
     */
    public static final int TAB_FAVORITE = 1;
    public static final int TAB_MY_PLAYLIST = 2;

    /**
     * Bundle key shared by newInstance, which writes it, and onCreate, which reads it.
     */
    private static final String TAB_TYPE = "tab_type";

    /**
     * Assigned in onCreateView from the activity's ViewModelProvider, so both tabs hosted by the
     * same activity work on one instance and one set of data.
     */
    MyProfileViewModel profileViewModel;

    /**
     * Kept when the fragment has no arguments at all.
     */
    private int tabType = TAB_FAVORITE;

    /**
     * Stores the tab type in the arguments Bundle rather than a field, so onCreate can read it
     * back after the framework recreates the fragment.
     */
    public static PlaceholderFragment newInstance(int tabType) {
        Bundle bundle = new Bundle();
        bundle.putInt(TAB_TYPE, tabType);

        PlaceholderFragment fragment = new PlaceholderFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If arguments exist but lack the key, getInt returns 0, which is not TAB_FAVORITE, so the
        // playlist tab would be built.
        if (getArguments() != null) {
            tabType = getArguments().getInt(TAB_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without an attached activity neither view model can be obtained, so no tab view is
        // inflated and the container is handed back.
        if (getActivity() == null) {
            return container;
        }

        profileViewModel = new ViewModelProvider(getActivity()).get(MyProfileViewModel.class);

        View view;
        if (tabType == TAB_FAVORITE) {
            view = inflater.inflate(R.layout.fragment_profile_tab_favorite, container, false);
            setUpFavorites(view);
        }
        else {
            view = inflater.inflate(R.layout.fragment_profile_tab_playlist, container, false);
            setUpMyPlaylist(view);
        }

        return view;
    }

    private void setUpFavorites(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.item_rv);

        // Row content changes must not resize the RecyclerView for this setting to hold.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));

        SongAdapter adapter = new SongAdapter(getContext(), R.layout.row_song_favorite);
        recyclerView.setAdapter(adapter);

        EmptyImageView emptyView = view.findViewById(R.id.empty);
        // Visible from the start so the empty area shows until the first favorites list arrives.
        emptyView.setVisibility(View.VISIBLE);

        // The rows are shown with the song ads, so they are requested here as the other song lists do.
        new ViewModelProvider(getActivity()).get(MainActivityViewModel.class).loadNativeSongAds();
        // A null emission is ignored, leaving the adapter and empty view as they were.
        profileViewModel.getMyFavorites().observe(getViewLifecycleOwner(), list -> {
            if (list == null) {
                return;
            }

            // An empty list still goes on to the ads mixing below, so the adapter is cleared to
            // whatever the mixer returns for no songs.
            if (list.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setState(EmptyImageView.EmptyState.EMPTY);
            }
            else {
                emptyView.setVisibility(View.GONE);
            }

            // Songs are mixed with ads again on each favorites emission. The click listener is
            // replaced then too, so it always maps positions against the current mixed list. The
            // ads observer of the previous emission is removed, so its stale list is not shown.
            if (getActivity() != null) {
                new ViewModelProvider(getActivity()).get(MainActivityViewModel.class)
                        .getNativeAdsSongLiveData().removeObservers(getViewLifecycleOwner());
                new ViewModelProvider(getActivity()).get(MainActivityViewModel.class)
                        .getNativeAdsSongLiveData().observe(getViewLifecycleOwner(), nativeAdViewList -> {
                    // The mixed list holds songs and ad views together; it is captured by the
                    // listener below and must be the same list given to the adapter, or index
                    // mapping goes wrong.
                    List<Object> mixedDataV2 = AdHelper.getMixedDataV2(list, nativeAdViewList);

                    adapter.updateData(mixedDataV2);
                    adapter.notifyDataSetChanged();

                    adapter.setListener(new SongAdapter.SongAdapterListener() {
                        @Override
                        public void onClick(int index) {
                            // Converts the adapter position in the mixed list to the position in
                            // the plain song list, which is what list.get and the queue expect.
                            int songIndex = AdHelper.reCalculateCurrentIndex(index, mixedDataV2);

                            // The song is recorded as recent before the whole favorites list is
                            // queued with playback starting at that index.
                            SharedPrefHelper.getInstance(getContext()).addRecentSong(list.get(songIndex));
                            handleSaveQueueAndPlaySong(list, songIndex);

                            // The player panel is expanded only when the host is MainActivity,
                            // since only it exposes the sliding layout.
                            if (getActivity() != null && getActivity() instanceof MainActivity) {
                                ((MainActivity) getActivity()).getSlidingPaneLayout()
                                        .setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                            }
                        }

                        @Override
                        public void onClickMore(int index) {
                            // Same position mapping as onClick, so the dialog acts on the song
                            // that was tapped and not on an ad row.
                            int songIndex = AdHelper.reCalculateCurrentIndex(index, mixedDataV2);
                            Song song = list.get(songIndex);

                            LocalSongOptionsDialog dialog = new LocalSongOptionsDialog(song.getTitle());
                            dialog.show(getChildFragmentManager(), dialog.getTag());

                            dialog.setOnActionListener(new LocalSongOptionsDialog.OnActionListener() {
                                @Override
                                public void onRemove() {
                                    // The pair of song id and the favorites playlist id identifies
                                    // the single favorites entry to delete.
                                    PlaylistSong playlistSong = new PlaylistSong(song.getId(), AppDatabase.FAVORITES_PLAYLIST_ID);
                                    profileViewModel.removePlaylistSong(playlistSong);

                                    dialog.dismiss();

                                    Toast.makeText(getActivity(), getResources().getString(R.string.remove_from_favorite),
                                            Toast.LENGTH_SHORT).show();

                                    // The local removal above happens for everyone; the server
                                    // call is made only for a session user holding an API token.
                                    User sessionUser = SharedPrefHelper.getInstance(getContext()).getSessionUser();
                                    if (sessionUser != null && sessionUser.getApiToken() != null) {
                                        MusicRequestService.getInstance(getContext())
                                                .syncRemoveSong(playlistSong.getPlaylistId(), playlistSong.getSongId());
                                    }
                                }

                                @Override
                                public void onShare() {
                                    if (getActivity() != null) {
                                        // The share helper receives a weak reference to the
                                        // activity rather than the activity itself.
                                        WeakReference activityRef =
                                                new WeakReference<>(getActivity());

                                        Helper.shareSong(song, activityRef);

                                        // The share is logged to Firebase Analytics with the
                                        // song's id and title.
                                        Event.logShareSong(FirebaseAnalytics.getInstance(getActivity()),
                                                song.getId(), song.getTitle());
                                    }
                                }
                            });
                        }
                    });
                });
            }

            // Set again on every emission so the lambda sees the latest favorites list.
            adapter.setSongHeaderListener(() -> {
                // With no favorites the header tap does nothing; otherwise every favorite is
                // queued, starting at the first.
                if (list.size() > 0) {
                    handleSaveQueueAndPlaySong(list, 0);

                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).getSlidingPaneLayout()
                                .setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                    }
                }
            });
        });
    }

    private void setUpMyPlaylist(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.item_rv);

        recyclerView.setHasFixedSize(true);
        // Two columns; the header row shares the grid with the playlist tiles.
        recyclerView.setLayoutManager(new GridLayoutManager(view.getContext(), 2));

        // The second layout is used for the header row that opens the create-playlist dialog.
        PlaylistAdapter adapter = new PlaylistAdapter(getContext(), R.layout.row_playlist_local, R.layout.row_playlist_header);
        recyclerView.setAdapter(adapter);

        profileViewModel.getMyPlaylists().observe(getViewLifecycleOwner(), list -> {
            if (list == null){
                return;
            }

            // Position 0 holds a null entry for the header row
            if (list.size() == 0 || list.get(0) != null) {
                // The observed list itself is changed. The check stops a second header slot if the
                // same list object is emitted again: [A, B] becomes [null, A, B], and a later
                // emission of that list is left as is. An empty list becomes [null], so only the
                // header shows.
                list.add(0, null);
            }

            // LOCAL type is set before the data so rows are bound as local playlists.
            adapter.setPlaylistType(PlaylistType.LOCAL);
            // The adapter gets a copy, so later changes to the observed list don't reach it
            // without another updateData.
            adapter.updateData(new ArrayList<>(list));
            adapter.notifyDataSetChanged();

            adapter.setHeaderListener(() -> {
                SaveMyPlaylistDialog dialog = new SaveMyPlaylistDialog();
                dialog.show(getChildFragmentManager(), dialog.getTag());

                dialog.setOnActionListener(new SaveMyPlaylistDialog.OnActionListener() {
                    @Override
                    public void onOk(String name) {
                        Playlist playlist = new Playlist();
                        playlist.setName(name);

                        // The view model inserts the playlist; the new tile appears when
                        // getMyPlaylists emits again, not from this call.
                        profileViewModel.insert(playlist);

                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                    }
                });
            });

            // The index is used on the list that includes the header null at 0, so adapter
            // positions and list positions line up.
            adapter.setListener(index -> {
                Playlist playlist = list.get(index);

                Bundle bundle = new Bundle();
                // These three keys form the arguments the action_view_my_playlist destination
                // receives.
                bundle.putInt("id", playlist.getId());
                bundle.putString("name", playlist.getName());
                bundle.putString("thumbnail", playlist.getThumbnailUrl());

                // With an activity, navigation is deferred into the interstitial callback; without
                // one, it runs at once.
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).showInterstitial(() ->
                            Navigation.findNavController(view)
                                    .navigate(R.id.action_view_my_playlist, bundle));
                }
                else {
                    Navigation.findNavController(view)
                            .navigate(R.id.action_view_my_playlist, bundle);
                }
            });

            adapter.setPlaylistOptionListener(index -> {
                // Looked up the same way as in the click listener, through the header-offset list.
                Playlist playlist = list.get(index);

                LocalPlaylistOptionsDialog dialog = new LocalPlaylistOptionsDialog(playlist.getName());
                dialog.show(getChildFragmentManager(), dialog.getTag());

                dialog.setOnActionListener(new LocalPlaylistOptionsDialog.OnActionListener() {
                    @Override
                    public void onRemove() {
                        // The options dialog is closed first.
                        dialog.dismiss();

                        ConfirmRemoveMyPlaylistDialog confirmDialog = new ConfirmRemoveMyPlaylistDialog();
                        confirmDialog.show(getChildFragmentManager(), confirmDialog.getTag());

                        confirmDialog.setOnActionListener(new ConfirmRemoveMyPlaylistDialog.OnActionListener() {
                            @Override
                            public void onOk() {
                                // Removes locally first; the tile disappears on the view model's
                                // next emission.
                                profileViewModel.removePlaylist(playlist);

                                confirmDialog.dismiss();

                                User sessionUser = SharedPrefHelper.getInstance(getContext()).getSessionUser();
                                // AppStats is read for its install time, which is sent with the
                                // removal sync.
                                AppStats appStats = SharedPrefHelper.getInstance(getContext()).getAppStats();

                                if (sessionUser != null && sessionUser.getApiToken() != null) {
                                    MusicRequestService.getInstance(getContext())
                                            .syncRemovePlaylist(playlist.getId(), appStats.getInstallTime());
                                }
                            }

                            @Override
                            public void onCancel() {
                                confirmDialog.dismiss();
                            }
                        });
                    }

                    @Override
                    public void onRename() {
                        // The rename dialog opens prefilled with the current name, on top of the
                        // still-open options dialog.
                        SaveMyPlaylistDialog saveDialog = new SaveMyPlaylistDialog(playlist.getName());
                        saveDialog.show(getChildFragmentManager(), saveDialog.getTag());

                        saveDialog.setOnActionListener(new SaveMyPlaylistDialog.OnActionListener() {
                            @Override
                            public void onOk(String name) {
                                // The rename goes by playlist id, so it does not rely on the
                                // captured Playlist object staying current.
                                profileViewModel.renamePlaylist(playlist.getId(), name);

                                saveDialog.dismiss();
                                // Both dialogs close after a successful rename; cancelling below
                                // closes only the rename dialog and leaves the options dialog
                                // open.
                                dialog.dismiss();
                            }

                            @Override
                            public void onCancel() {
                                saveDialog.dismiss();
                            }
                        });
                    }
                });
            });
        });
    }
}
