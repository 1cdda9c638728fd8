/*
 * Shows the songs of one locally stored playlist, identified by the id, name and thumbnail URL
 * passed in the fragment arguments. onCreate reads those arguments, and setUpViewModel, a
 * base-class hook, starts a MyPlaylistViewModel whose song list drives the header artwork, the
 * empty state and the adapter. The adapter gets data only once the activity-wide native ads
 * LiveData also emits. Songs are then merged with ads, and a fresh click listener maps adapter
 * positions back into the song list for playback, removal and sharing.
 */
package com.zendafen.saphira.musicplayer.ui.myPlaylist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.adapters.SongAdapter;
import com.zendafen.saphira.musicplayer.base.BasePlaylistFragment;
import com.zendafen.saphira.musicplayer.models.entities.PlaylistSong;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.models.entities.User;
import com.zendafen.saphira.musicplayer.network.MusicRequestService;
import com.zendafen.saphira.musicplayer.ui.MainActivity;
import com.zendafen.saphira.musicplayer.ui.MainActivityViewModel;
import com.zendafen.saphira.musicplayer.ui.customs.EmptyImageView;
import com.zendafen.saphira.musicplayer.ui.dialog.LocalSongOptionsDialog;
import com.zendafen.saphira.musicplayer.utils.AdHelper;
import com.zendafen.saphira.musicplayer.utils.Color;
import com.zendafen.saphira.musicplayer.utils.Event;
import com.zendafen.saphira.musicplayer.utils.Helper;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.lang.ref.WeakReference;
import java.util.List;

public class MyPlaylistFragment extends BasePlaylistFragment {
    /**
     * Looked up from the root view in onCreateView and left null if the base class returns no
     * view; onPlaylistLoaded checks for that.
     */
    private RelativeLayout emptyContainer;

    private String playlistName;
    private String playlistThumbUrl;
    /**
     * -1 means no playlist; setUpViewModel does nothing while it holds this value.
     */
    int playlistId = -1;

    public static final String PLAYLIST_NAME = "name";
    public static final String PLAYLIST_THUMBNAIL = "thumbnail";
    public static final String PLAYLIST_ID = "id";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Without arguments all three fields keep their defaults. With arguments but no id key,
        // Bundle.getInt yields 0, so playlistId becomes 0 rather than -1 and passes the guard in
        // setUpViewModel.
        if (args != null) {
            playlistName = args.getString(PLAYLIST_NAME);
            playlistThumbUrl = args.getString(PLAYLIST_THUMBNAIL);
            playlistId = args.getInt(PLAYLIST_ID);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        if (root != null) {
            emptyContainer = root.findViewById(R.id.empty_container);
        }

        // The thumbnail starts blank over a placeholder background; the song observer later loads
        // the first song's artwork into it.
        playlistThumb.setImageDrawable(null);
        playlistThumb.setBackground(getResources().getDrawable(R.drawable.bg_playlist_placeholder_v2));

        // The image dimension is the size passed along when the banner colour is derived from the
        // thumbnail URL; with no URL the container keeps its layout background.
        int size = (int) getResources().getDimension(R.dimen.image_size);
        if (playlistThumbUrl != null) {
            Color.loadBgBannerAverage(size, playlistContainer, playlistThumbUrl);
        }

        return root;
    }

    @Override
    protected String getTitle() {
        return playlistName;
    }

    @Override
    protected void setUpViewModel(View root, SongAdapter adapter) {
        // Both guards return before any ViewModel or observer exists, so the list stays empty and
        // miniLoading is never shown.
        if (playlistId == -1) return;
        if (getActivity() == null) return;

        // The factory passes playlistId to the ViewModel constructor; scoping to this fragment
        // keeps the same instance and LiveData across configuration changes.
        MyPlaylistViewModel songViewModel = new ViewModelProvider(this, new MyPlaylistViewModelFactory(getActivity().getApplication(), playlistId)).get(MyPlaylistViewModel.class);
        // Stays visible until the first ads emission below hides it, not merely until the songs
        // arrive.
        miniLoading.setVisibility(View.VISIBLE);
        songViewModel.getSongs().observe(getViewLifecycleOwner(), songs -> {
            // A null list is ignored, leaving the header and adapter as they were.
            if (songs == null) {
                return;
            }

            onPlaylistLoaded(songs); // <-- update ui when songs load complete.

            // Only the first song's artwork becomes the header image; the app bar is then expanded
            // without animation, undoing the collapse from setUpAppBar.
            if (songs.size() > 0) {
                Song firstSong = songs.get(0);
                if (firstSong != null) {
                    Picasso.get().load(firstSong.getArtworkUrl()).into(playlistThumb);

                    appBarLayout.setExpanded(true, false);
                }
            }

            if (getActivity() != null) {
                MainActivityViewModel mainActivityViewModel = new ViewModelProvider(getActivity()).get(MainActivityViewModel.class);
                // Each ads emission rebuilds mixedData from the songs of this emission. It also
                // replaces the listener, so click positions are always mapped against the list the
                // adapter currently shows. The observer of the previous songs is removed first.
                mainActivityViewModel.getNativeAdsSongLiveData().removeObservers(getViewLifecycleOwner());
                mainActivityViewModel.getNativeAdsSongLiveData().observe(getViewLifecycleOwner(), ads -> {
                    miniLoading.setVisibility(View.GONE);
                    // The listener below captures both songs and this mixedData, so each adapter
                    // position is read against the list just shown.
                    List<Object> mixedData = AdHelper.getMixedDataV2(songs, ads);
                    adapter.updateData(mixedData);
                    // A full refresh is requested because the merged list can differ in length
                    // from the previous one.
                    adapter.notifyDataSetChanged();

                    adapter.setListener(new SongAdapter.SongAdapterListener() {

                        @Override
                        public void onClick(int position) {
                            // The adapter position also counts ad rows; the recalculated value is
                            // what indexes songs, for the recent-songs list and the queue.
                            int realPosition = AdHelper.reCalculateCurrentIndex(position, mixedData);
                            SharedPrefHelper.getInstance(getContext()).addRecentSong(songs.get(realPosition));
                            // The whole playlist becomes the play queue, starting at the clicked
                            // song.
                            handleSaveQueueAndPlaySong(songs, realPosition);

                            // The player panel is expanded only when the host is MainActivity;
                            // other hosts get playback alone.
                            if (getActivity() != null) {
                                if (getActivity() instanceof MainActivity) {
                                    ((MainActivity) getActivity())
                                            .getSlidingPaneLayout()
                                            .setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                                }
                            }
                        }

                        @Override
                        public void onClickMore(int position) {
                            int realPosition = AdHelper.reCalculateCurrentIndex(position, mixedData);
                            Song song = songs.get(realPosition);
                            // Null entries are skipped, so no options dialog opens for them.
                            if (song == null) return;

                            LocalSongOptionsDialog dialog = new LocalSongOptionsDialog(song.getTitle());
                            dialog.show(getChildFragmentManager(), dialog.getTag());
                            dialog.setOnActionListener(new LocalSongOptionsDialog.OnActionListener() {
                                @Override
                                public void onRemove() {
                                    // The PlaylistSong pairs the song id with this playlist's id
                                    // to name the row removed from local storage.
                                    PlaylistSong pl = new PlaylistSong(song.getId(), playlistId);
                                    songViewModel.removePlaylistSong(pl);
                                    dialog.dismiss();
                                    Toast.makeText(getActivity(), getResources().getString(R.string.remove_from_my_playlist), Toast.LENGTH_SHORT).show();

                                    // The local removal always happens; the server sync runs only
                                    // when a session user with an API token exists.
                                    User user = SharedPrefHelper.getInstance(getContext()).getSessionUser();
                                    if (user != null && user.getApiToken() != null) {
                                        MusicRequestService.getInstance(getContext()).syncRemoveSong(pl.getPlaylistId(), pl.getSongId());
                                    }
                                }

                                @Override
                                public void onShare() {
                                    // Sharing and its Firebase Analytics event, with song id and
                                    // title, happen only while an activity is attached.
                                    if (getActivity() != null) {
                                        WeakReference<FragmentActivity> weakReference = new WeakReference<>(getActivity());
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

    @Override
    protected void onPlaylistLoaded(List<Song> songs) {
        super.onPlaylistLoaded(songs);
        // super.onPlaylistLoaded runs first; this override adds only the empty case and leaves
        // emptyContainer as it was for a non-empty list.
        if (songs.size() == 0) {
            if (emptyContainer != null) {
                emptyContainer.setVisibility(View.VISIBLE);
                ((EmptyImageView) emptyContainer.findViewById(R.id.empty)).setState(EmptyImageView.EmptyState.EMPTY);
                ((TextView) emptyContainer.findViewById(R.id.info)).setText(getResources().getString(R.string.my_playlist_empty));
            }
        }
    }

    @Override
    protected void setUpAppBar() {
        // The app bar starts collapsed and is expanded later, when the first song arrives.
        if (appBarLayout != null) {
            appBarLayout.setExpanded(false);
        }
    }
}
