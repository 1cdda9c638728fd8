/*
 * Runs the song search screen: a SearchView with prefix suggestions, a result list mixed with
 * native ads, and an options menu for each song. Typed suggestions and activity-delivered search
 * results go through autoSubmitQuery, which starts loading song ads, clears the list and hands the
 * keyword to SearchViewModel. When the view model's song list emits, the fragment waits for the
 * song-ads LiveData and renders AdHelper's mix of songs and ads, mapping tapped positions back to
 * song indices. A separate search ad, shown while the list is empty, is loaded or refreshed per
 * view by setupNativeAdSearch, and isDirty separates an empty search answer from a cleared list.
 */
package com.zendafen.saphira.musicplayer.ui.search;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.adapters.SongAdapter;
import com.zendafen.saphira.musicplayer.ads.nativead.AdmobNativeAd;
import com.zendafen.saphira.musicplayer.base.BaseActivity;
import com.zendafen.saphira.musicplayer.base.BasePlayFragment;
import com.zendafen.saphira.musicplayer.interfaces.SearchDestination;
import com.zendafen.saphira.musicplayer.interfaces.SearchInterface;
import com.zendafen.saphira.musicplayer.models.entities.Playlist;
import com.zendafen.saphira.musicplayer.models.entities.PlaylistSong;
import com.zendafen.saphira.musicplayer.models.entities.RemoteConfig;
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
import com.zendafen.saphira.musicplayer.utils.SongSuggestion;
import com.facebook.ads.NativeAdLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchFragment extends BasePlayFragment implements SearchInterface {
    private SearchViewModel searchViewModel;
    private MainActivityViewModel mainActivityViewModel;
    private RelativeLayout loading;
    private SongAdapter songAdapter;
    /**
     * True from a submitted query until the close button or a new view resets it; only while true
     * does an empty result raise the empty-search toast.
     */
    private boolean isDirty = false;
    /**
     * Lives on the fragment instance, not the view, so only the first view creation loads the
     * search ad unconditionally; later views reload it only after the refresh duration has passed.
     */
    private boolean isFirstOpen = true;
    /**
     * Millisecond time of fragment construction or of the last ad reload; setupNativeAdSearch
     * compares the seconds elapsed since then with the remote refresh duration.
     */
    private long startTime = System.currentTimeMillis();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        // Looked up before the null-activity check; returning null leaves the fragment without a
        // view.
        loading = view.findViewById(R.id.loading_container);
        if (getActivity() == null) {
            return null;
        }

        // Reset per view because the activity-scoped view model replays its last list to the new
        // observer, and a replayed empty list must not toast.
        isDirty = false;
        // Setup toolbar
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_search);
        // Obtained from the activity, so results, keyword and search ad outlive this view and are
        // shared with anything else using the same activity's provider.
        searchViewModel = new ViewModelProvider(getActivity()).get(SearchViewModel.class);
        // Must run after loading is assigned, because it may show the spinner at once.
        setupNativeAdSearch(view, searchViewModel);
        // Setup recycler view
        setupSearchRV(view);
        // Setup search view
        setupSearchView(view);

        return view;
    }

    /**
     * Wires the result list: each emitted song list waits for the song-ads LiveData, then the
     * adapter is filled with the mixed list and given a listener bound to that render.
     */
    private void setupSearchRV(View view) {
        RecyclerView itemrv = view.findViewById(R.id.item_rv);
        ConstraintLayout adContainer = view.findViewById(R.id.ad_container);
        itemrv.setHasFixedSize(true);
        itemrv.setLayoutManager(new LinearLayoutManager(view.getContext()));
        songAdapter = new SongAdapter(getContext(), R.layout.row_song);
        itemrv.setAdapter(songAdapter);
        searchViewModel.getSearchSongs().observe(getViewLifecycleOwner(), songs -> {
            // SearchViewModel posts null when the request fails, so null means an error rather
            // than no results.
            if (songs == null) {
                Toast.makeText(getActivity(), getText(R.string.something_wrong), Toast.LENGTH_LONG).show();
                loading.setVisibility(View.GONE);
                return;
            }
            // An empty list shows the search ad in place of results; the toast appears only for a
            // submitted query, not for a cleared or replayed list.
            if (songs.size() == 0) {
                adContainer.setVisibility(View.VISIBLE);
                if (isDirty) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.empty_search), Toast.LENGTH_SHORT).show();
                }
            } else {
                adContainer.setVisibility(View.GONE);
            }

            if (getActivity() == null) {
                return;
            }

            if (getActivity() != null) {
                MainActivityViewModel viewModel = new ViewModelProvider(getActivity()).get(MainActivityViewModel.class);
                // Results are rendered only when the song-ads LiveData emits. If it already holds
                // a value, LiveData delivers it to this new observer at once. The observer of the
                // previous results is removed first, so only these results are rendered.
                viewModel.getNativeAdsSongLiveData().removeObservers(getViewLifecycleOwner());
                viewModel.getNativeAdsSongLiveData().observe(getViewLifecycleOwner(), nativeAds -> {
                    loading.setVisibility(View.GONE);
                    // The mixed list holds ads between songs, so its positions differ from indices
                    // into songs.
                    List<Object> mixedDataV2 = AdHelper.getMixedDataV2(songs, nativeAds);
                    itemrv.setAdapter(songAdapter);
                    songAdapter.updateData(mixedDataV2);
                    songAdapter.notifyDataSetChanged();

                    // Replaced on every render, capturing this render's songs and mixed list, so a
                    // tap always resolves against what is currently shown.
                    songAdapter.setListener(new SongAdapter.SongAdapterListener() {
                        @Override
                        public void onClick(int position) {
                            // Converts the adapter position in the mixed list to the matching
                            // index in songs, accounting for ads placed before it.
                            int currentIndex = AdHelper.reCalculateCurrentIndex(position, mixedDataV2);
                            SharedPrefHelper.getInstance(getContext()).addRecentSong(songs.get(currentIndex));
                            // Passes the whole result list with the tapped index, not just the one
                            // song.
                            handleSaveQueueAndPlaySong(songs, currentIndex);
                            if (getActivity() != null && getActivity() instanceof MainActivity) {
                                BaseActivity baseActivity = (BaseActivity) getActivity();
                                // The player panel is expanded only when the host is MainActivity.
                                baseActivity.getSlidingPaneLayout().setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                            }
                        }

                        @Override
                        public void onClickMore(int position) {
                            int currentIndex = AdHelper.reCalculateCurrentIndex(position, mixedDataV2);
                            handleClickMore(songs, currentIndex);
                        }
                    });
                });
            }
        });
    }

    /**
     * Sets up the SearchView, its in-memory suggestion cursor, the clear button, the searchable
     * info used for intent submits, and the activity-level search result that triggers a query
     * here.
     */
    private void setupSearchView(View view) {
        if (getActivity() == null) {
            return;
        }
        SearchView searchView = view.findViewById(R.id.search_view);
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getString(R.string.song_query_hint));
        searchView.setSubmitButtonEnabled(true);
        AutoCompleteTextView searchAutoComplete = searchView.findViewById(R.id.search_src_text);
        // The autocomplete dropdown opens only after three characters, although the suggestion
        // cursor is rebuilt on every change.
        searchAutoComplete.setThreshold(3);

        final String[] from = new String[]{SearchManager.SUGGEST_COLUMN_TEXT_1};
        final int[] to = new int[]{R.id.item_label};
        // Starts with no cursor; onQueryTextChange supplies a new one per keystroke, and
        // FLAG_REGISTER_CONTENT_OBSERVER makes the adapter watch it for changes.
        final CursorAdapter cursorAdapter = new SimpleCursorAdapter(getActivity(),
                R.layout.row_suggestion_song,
                null,
                from,
                to,
                CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

        // Suggestion list is read once when the view is set up.
        final List<String> suggestions = SongSuggestion.getInstance().getSuggests();

        searchView.setSuggestionsAdapter(cursorAdapter);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the submit to SearchView, which, with the searchable info
                // set below, launches a search intent carrying appData.
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String newText) {

                // CursorAdapter needs the _ID column; the row id stored is the suggestion's index
                // in the list.
                final String[] columns = {BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1};
                final MatrixCursor matrixCursor = new MatrixCursor(columns);
                int count = 0;
                if (newText.length() >= 1) {
                    for (int i = 0; i < suggestions.size(); i++) {
                        final String item = suggestions.get(i);
                        // Case-insensitive prefix match against the trimmed text; empty input adds
                        // no rows, which clears the dropdown.
                        if (item.toLowerCase().startsWith(newText.trim().toLowerCase())) {
                            count++;
                            matrixCursor.addRow(Arrays.asList(i, item));
                            // The check follows the add, so the loop stops after the seventh
                            // match: with ten matches for "lo", rows one to seven are added and
                            // then it breaks.
                            if (count > 6) {
                                break;
                            }
                        }
                    }
                }

                // changeCursor also closes the previous cursor.
                cursorAdapter.changeCursor(matrixCursor);
                return true;
            }
        });

        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                // The suggestions adapter returns its cursor already moved to the clicked row.
                Cursor cursor = (Cursor) searchView.getSuggestionsAdapter().getItem(position);
                String txt = cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));
                searchView.setQuery(txt, false);
                autoSubmitQuery(searchView, txt);
                // Returning true suppresses SearchView's own handling, so a clicked suggestion is
                // searched inside the fragment instead of by intent.
                return true;
            }
        });

        ImageView close = searchView.findViewById(R.id.search_close_btn);
        close.setOnClickListener(v -> {
            // Cleared before the empty list is posted so the observer shows the ad without the
            // empty-search toast.
            isDirty = false;
            // Posting an empty list drives the results observer, which shows the ad container; the
            // adapter is also emptied directly below.
            searchViewModel.setSearchSongs(new ArrayList<>());
            songAdapter.updateData(new ArrayList<>());
            songAdapter.notifyDataSetChanged();
            searchView.setQuery(null, false);
        });

        View searchContainer = view.findViewById(R.id.search_container);
        // Tapping anywhere in the surrounding container focuses the field.
        searchContainer.setOnClickListener(v -> searchView.requestFocus());

        SearchManager searchManager = (SearchManager) getActivity()
                .getSystemService(Context.SEARCH_SERVICE);

        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        Bundle appData = new Bundle();
        // Marks intent submits from this view with the SONGS destination.
        appData.putSerializable(MainActivity.SEARCH_DEST, getSearchDestination());
        searchView.setAppSearchData(appData);

        mainActivityViewModel = new ViewModelProvider(getActivity()).get(MainActivityViewModel.class);
        // Results for other destinations are ignored; a SONGS result is submitted as if a
        // suggestion had been clicked.
        mainActivityViewModel.getSearchResultLiveData().observe(getViewLifecycleOwner(), result -> {
            if (result.getDestination() == SearchDestination.SONGS) {
                autoSubmitQuery(searchView, result.getQuery());
            }
        });
    }

    /**
     * Runs only when a stored remote config exists and enables the search ad; it decides whether
     * to load now, then observes the ad for this view.
     */
    private void setupNativeAdSearch(View view, SearchViewModel searchViewModel) {
        if (getActivity() == null) {
            return;
        }
        View adContainer = view.findViewById(R.id.ad_container);
        View nativeAdContainer = view.findViewById(R.id.native_ad_container);
        NativeAdLayout fanNativeAdContainer = view.findViewById(R.id.fan_native_ad_container);
        // Support for native ad
        RemoteConfig remoteConfig = SharedPrefHelper.getInstance(getActivity()).getFirebaseRemoteConfig();
        if (remoteConfig != null && remoteConfig.isSearchAdEnabled()) {
            if (isFirstOpen) {
                loading.setVisibility(View.VISIBLE);
                // When preloading is configured, no load is started here on first open.
                if (!remoteConfig.isPreloadNativeAdsSearch()) {
                    searchViewModel.loadNativeAdSearch();
                }
                isFirstOpen = false;
            } else {
                long currentTime = System.currentTimeMillis();
                // Integer division gives whole seconds: 125000 ms elapsed yields 125, which
                // reloads when the refresh duration is 120.
                long duration = (currentTime - startTime) / 1000;
                if (duration > remoteConfig.getNativeSearchRefreshDuration()) {
                    Log.d("mylog", "reload native search after " + remoteConfig.getNativeSearchRefreshDuration());
                    loading.setVisibility(View.VISIBLE);
                    nativeAdContainer.invalidate();
                    fanNativeAdContainer.invalidate();
                    searchViewModel.loadNativeAdSearch();
                    // Restarts the interval only when a reload actually happens.
                    startTime = currentTime;
                }
            }

            // Observed on every view creation, so the last ad is replayed into the new view; null
            // hides the whole ad container.
            searchViewModel.getNativeAdSearch().observe(getViewLifecycleOwner(), baseNativeAd -> {
                loading.setVisibility(View.GONE);
                if (baseNativeAd == null) {
                    adContainer.setVisibility(View.GONE);
                } else {
                    adContainer.setVisibility(View.VISIBLE);
                    // AdMob ads use the plain container; any other ad type uses the
                    // NativeAdLayout.
                    if (baseNativeAd instanceof AdmobNativeAd) {
                        nativeAdContainer.setVisibility(View.VISIBLE);
                        fanNativeAdContainer.setVisibility(View.GONE);
                        baseNativeAd.inflate(nativeAdContainer);
                    } else {
                        nativeAdContainer.setVisibility(View.GONE);
                        fanNativeAdContainer.setVisibility(View.VISIBLE);
                        baseNativeAd.inflate(fanNativeAdContainer);
                    }
                }
            });
        }
    }

    /**
     * Submits a query inside the fragment: requests song ads, empties the list, starts the search
     * and shows the spinner; the spinner is hidden by the results observer once ads emit, or when
     * the search fails.
     */
    private void autoSubmitQuery(SearchView searchView, String txt) {
        if (getActivity() == null) {
            return;
        }
        MainActivityViewModel viewModel = new ViewModelProvider(getActivity()).get(MainActivityViewModel.class);
        // Started before the search so the song-ads LiveData the results observer waits on is
        // already reloading.
        viewModel.loadNativeSongAds();
        searchView.clearFocus();
        songAdapter.updateData(new ArrayList<>());
        songAdapter.notifyDataSetChanged();
        searchViewModel.setKeyword(txt);
        // false keeps setQuery from submitting, so no search intent is launched again.
        searchView.setQuery(txt, false);
        // Set so an empty answer to this query raises the toast.
        isDirty = true;
        loading.setVisibility(View.VISIBLE);
    }

    @Override
    public SearchDestination getSearchDestination() {
        return SearchDestination.SONGS;
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mainActivityViewModel != null) {
            // Clears the activity's pending search result so a replay to the next view does not
            // re-run the old query.
            mainActivityViewModel.setSearchResultLiveData(null, null);
        }
    }

    /**
     * position is an index into songs, already mapped from the mixed adapter list.
     */
    final void handleClickMore(@NonNull List<Song> songs, int position) {
        String title = songs.get(position).getTitle();
        final SongOptionsDialog songOptionsDialog = new SongOptionsDialog(title);
        songOptionsDialog.show(getChildFragmentManager(), songOptionsDialog.getTag());
        final Song song = songs.get(position);
        songOptionsDialog.setOnActionListener(new SongOptionsDialog.OnActionListener() {
            @Override
            public void onAddToFavorite() {
                if (getActivity() != null) {
                    // The song row is stored along with the row linking it to the playlist.
                    searchViewModel.insertSong(song);
                    // Playlist id 1 is the favorites playlist
                    PlaylistSong playlistSong = new PlaylistSong(song.getId(), AppDatabase.FAVORITES_PLAYLIST_ID);
                    searchViewModel.insertPlaylistSong(playlistSong);
                    songOptionsDialog.dismiss();
                    Toast.makeText(getActivity(), getResources().getString(R.string.added_to_favorite), Toast.LENGTH_SHORT).show();
                    Event.logFavoriteSong(FirebaseAnalytics.getInstance(getActivity()), song.getId(), song.getTitle());
                    // Adding to favorites also increments the song's favorite count on the remote
                    // service.
                    MusicRequestService.getInstance(getActivity()).increaseFavorite(song.getId());
                }
            }

            @Override
            public void onAddTo() {
                songOptionsDialog.dismiss();
                // The playlist picker opens after the options dialog is dismissed, keeping the
                // song title as its heading.
                final PlaylistListDialog playlistListDialog = new PlaylistListDialog(title);
                playlistListDialog.show(getChildFragmentManager(), playlistListDialog.getTag());
                playlistListDialog.setOnActionListener(new PlaylistListDialog.OnActionListener() {
                    @Override
                    public void onAddToPlaylist(Playlist playlist) {
                        PlaylistSong playlistSong = new PlaylistSong(song.getId(), playlist.getId());
                        searchViewModel.insertSong(song);
                        searchViewModel.insertPlaylistSong(playlistSong);
                        playlistListDialog.dismiss();
                        Toast.makeText(getActivity(), getResources().getString(R.string.added_to_my_playlist), Toast.LENGTH_SHORT).show();
                        if (getActivity() != null) {
                            Event.logAddToMyPlaylist(FirebaseAnalytics.getInstance(getActivity()), song.getId(), song.getTitle(), playlist.getName());
                            // Adding to a user playlist calls the same remote increaseFavorite as
                            // favorites do.
                            MusicRequestService.getInstance(getActivity()).increaseFavorite(song.getId());
                        }
                    }

                    @Override
                    public void onCreateNewPlaylist() {
                        // Creating a playlist here only inserts the empty playlist; the song is
                        // not added to it in this path.
                        final SaveMyPlaylistDialog bottomSheetFragment = new SaveMyPlaylistDialog();
                        bottomSheetFragment.show(getChildFragmentManager(), bottomSheetFragment.getTag());
                        bottomSheetFragment.setOnActionListener(new SaveMyPlaylistDialog.OnActionListener() {
                            @Override
                            public void onOk(String input) {
                                Playlist playlist = new Playlist();
                                playlist.setName(input);
                                searchViewModel.insertPlaylist(playlist);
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
                if (getActivity() != null) {
                    // The activity is passed through a weak reference to shareSong.
                    WeakReference<Activity> weakReference = new WeakReference<>(getActivity());
                    Helper.shareSong(song, weakReference);
                    Event.logShareSong(FirebaseAnalytics.getInstance(getActivity()), song.getId(), song.getTitle());
                }
            }
        });
    }
}
