/*
 * Lets the user pick one song to add to a shared conversation, named by a code kept in the
 * fragment arguments. On open it lists up to 50 recent songs from shared preferences. Typing
 * offers up to seven local prefix-matched suggestions, and a picked suggestion or a search result
 * routed back through the activity view model starts a search. Results from the search view model
 * are shown mixed with native ad rows. Tapping a row sends the song to ChatRequestService, and the
 * dialog closes whether that request succeeds or fails.
 */
package com.zendafen.saphira.musicplayer.ui.dialog;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.adapters.SongAdapter;
import com.zendafen.saphira.musicplayer.interfaces.SearchDestination;
import com.zendafen.saphira.musicplayer.interfaces.SearchInterface;
import com.zendafen.saphira.musicplayer.models.entities.Conversation;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.network.APICallback;
import com.zendafen.saphira.musicplayer.network.ChatRequestService;
import com.zendafen.saphira.musicplayer.network.NetworkError;
import com.zendafen.saphira.musicplayer.ui.MainActivity;
import com.zendafen.saphira.musicplayer.ui.MainActivityViewModel;
import com.zendafen.saphira.musicplayer.ui.dashboard.DashboardViewModel;
import com.zendafen.saphira.musicplayer.ui.search.SearchViewModel;
import com.zendafen.saphira.musicplayer.utils.AdHelper;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;
import com.zendafen.saphira.musicplayer.utils.SongSuggestion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PickFeaturedSongDialog extends DialogFragment implements SearchInterface {

    /**
     * Read back from the arguments in onCreate and sent with every addSong request.
     */
    private String conversationCode;
    private SearchViewModel searchViewModel;

    /**
     * Not kept in the arguments, so after recreation it stays null until setListener is called
     * again, and a successful add then reaches no one.
     */
    @Nullable
    private Listener listener;

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    /**
     * The framework recreates the dialog through this constructor; the conversation code comes back
     * from the arguments, the caller's listener does not.
     */
    public PickFeaturedSongDialog() {
        super();
    }

    /**
     * Putting the code in the arguments bundle is what lets it survive recreation through the
     * no-argument constructor.
     */
    public PickFeaturedSongDialog(String conversationCode) {
        super();
        Bundle arguments = new Bundle();
        arguments.putString("conversationCode", conversationCode);
        setArguments(arguments);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws IllegalStateException if the dialog was built with the
        // no-argument constructor and never given arguments.
        conversationCode = requireArguments().getString("conversationCode");
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_pick_featured_song, container, false);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_search);

        // Scoped to this dialog, so search results are not shared with other screens; it must be
        // assigned before both setup calls below, which observe or update it.
        searchViewModel = new ViewModelProvider(this).get(SearchViewModel.class);

        // One adapter serves both the recent list and search results; whichever observer last
        // called updateData and setListener decides the rows and what a tap does.
        SongAdapter songAdapter = new SongAdapter(getContext(), R.layout.row_song_pick);

        setupSearchRV(view, songAdapter);
        setupSearchView(view, songAdapter);

        return view;
    }

    private void setupSearchRV(View root, SongAdapter songAdapter) {
        RelativeLayout loadingProgressBar = root.findViewById(R.id.loading_container);
        RecyclerView searchRv = root.findViewById(R.id.item_rv);

        searchRv.setHasFixedSize(true);
        searchRv.setLayoutManager(new LinearLayoutManager(root.getContext()));
        searchRv.setAdapter(songAdapter);

        // Used here only to hold the recent-song list as LiveData for the observer below.
        DashboardViewModel dashboardViewModel = new ViewModelProvider(this).get(DashboardViewModel.class);

        SharedPrefHelper sharedPrefHelper = SharedPrefHelper.getInstance(getContext());
        List<Song> recentSongs = sharedPrefHelper.getRecentSongs();

        // Caps the list at the first 50 entries, for example 80 saved songs show as 50; subList is
        // a view over the saved list.
        if (recentSongs.size() > 50) {
            recentSongs = recentSongs.subList(0, 50);
        }

        dashboardViewModel.setRecentSongs(recentSongs);

        // No ad rows here, so a tapped position is used directly as the index into the emitted
        // list.
        dashboardViewModel.getRecentSongs().observe(getViewLifecycleOwner(), list -> {
            songAdapter.updateData(list);
            songAdapter.notifyDataSetChanged();

            songAdapter.setListener(new SongAdapter.SongAdapterListener() {
                @Override
                public void onClick(int index) {
                    Song item = list.get(index);
                    addSong(item, loadingProgressBar);
                }

                @Override
                public void onClickMore(int index) {
                    Song item = list.get(index);
                    addSong(item, loadingProgressBar);
                }
            });
        });

        // A null list marks a failed search and shows a toast; otherwise the rows are drawn only
        // once the native ad list emits.
        searchViewModel.getSearchSongs().observe(getViewLifecycleOwner(), list -> {
            loadingProgressBar.setVisibility(View.INVISIBLE);

            if (list == null) {
                Toast.makeText(getActivity(), getText(R.string.something_wrong), Toast.LENGTH_LONG).show();
            } else {
                if (getActivity() == null) {
                    return;
                }

                if (getActivity() != null) {
                    MainActivityViewModel viewModel = new ViewModelProvider(getActivity()).get(MainActivityViewModel.class);
                    // Results are shown again whenever the native ad list emits. Ad rows are mixed
                    // in, so adapter positions no longer equal song indices. The observer of the
                    // previous results is removed first, so only these results are shown.
                    viewModel.getNativeAdsSongLiveData().removeObservers(getViewLifecycleOwner());
                    viewModel.getNativeAdsSongLiveData().observe(getViewLifecycleOwner(), nativeAdList -> {
                        // The click handlers below use this exact mixed list to turn a row
                        // position back into a song index.
                        List<Object> mixedDataV2 = AdHelper.getMixedDataV2(list, nativeAdList);

                        searchRv.setAdapter(songAdapter);
                        songAdapter.updateData(mixedDataV2);
                        songAdapter.notifyDataSetChanged();

                        songAdapter.setListener(new SongAdapter.SongAdapterListener() {
                            @Override
                            public void onClick(int index) {
                                // Map the adapter position (which includes ad rows) to the song index
                                int realIndex = AdHelper.reCalculateCurrentIndex(index, mixedDataV2);
                                Song item = list.get(realIndex);
                                addSong(item, loadingProgressBar);
                            }

                            @Override
                            public void onClickMore(int index) {
                                int realIndex = AdHelper.reCalculateCurrentIndex(index, mixedDataV2);
                                Song item = list.get(realIndex);
                                addSong(item, loadingProgressBar);
                            }
                        });
                    });
                }
            }
        });
    }

    /**
     * Shows the progress overlay and sends the song under this dialog's conversation code. On
     * success the listener receives the conversation's full song list as the server returned it.
     * Both outcomes hide the overlay and dismiss, so a failed add closes the dialog without a
     * message.
     */
    final void addSong(Song song, View loadingProgressBar) {
        // Returns before the overlay is shown, because the token lookup needs an activity context.
        if (getActivity() == null) {
            return;
        }

        loadingProgressBar.setVisibility(View.VISIBLE);

        // The token comes from remote config held by the shared-preference helper and is passed to
        // the service instance that sends the request.
        String chatToken = SharedPrefHelper.getInstance(getActivity()).getFirebaseRemoteConfig().getChatToken();
        ChatRequestService.getInstance(chatToken, null).addSongToConversation(
                conversationCode,
                song,
                new APICallback<Conversation>() {
                    @Override
                    public void onSuccess(Conversation newConversation) {
                        if (listener != null) {
                            listener.onAddSuccess(newConversation.getSongs());
                        }
                        loadingProgressBar.setVisibility(View.GONE);
                        dismiss();
                    }

                    @Override
                    public void onError(NetworkError error) {
                        loadingProgressBar.setVisibility(View.GONE);
                        dismiss();
                    }
                }
        );
    }

    private void setupSearchView(View root, SongAdapter songAdapter) {
        RelativeLayout loadingProgressBar = root.findViewById(R.id.loading_container);

        SearchView searchView = root.findViewById(R.id.search_view);
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getString(R.string.song_query_hint));
        searchView.setSubmitButtonEnabled(true);

        // appcompat's internal id for the SearchView text field; the threshold of 3 means the
        // suggestion dropdown opens only after three typed characters, although rows are built
        // from the first character.
        int autoCompleteTextViewId = androidx.appcompat.R.id.search_src_text;
        AutoCompleteTextView searchAutoComplete = searchView.findViewById(autoCompleteTextViewId);
        searchAutoComplete.setThreshold(3);

        String[] from = {SearchManager.SUGGEST_COLUMN_TEXT_1};
        int[] to = {R.id.item_label};

        // Starts with no cursor; onQueryTextChange swaps in a fresh MatrixCursor on every
        // keystroke.
        final CursorAdapter searchSuggestionAdapter = new SimpleCursorAdapter(getActivity(),
                R.layout.row_suggestion_song,
                null,
                from,
                to,
                CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

        // The suggestion list is fetched once here and reused by every later query.
        List<String> suggestions = SongSuggestion.getInstance().getSuggests();
        searchView.setSuggestionsAdapter(searchSuggestionAdapter);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                // CursorAdapter needs an _id column; each row's id is the suggestion's position in
                // the list.
                final String[] columns = new String[]{BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1};
                final MatrixCursor cursor = new MatrixCursor(columns);

                if (query.length() >= 1) {
                    int counter = 0;
                    for (int i = 0; i < suggestions.size(); i++) {
                        String suggestion = suggestions.get(i);

                        // Case-insensitive prefix match on the trimmed query, so " lo" matches
                        // "Love"; a query of only spaces trims to empty and matches every
                        // suggestion, still capped below.
                        if (suggestion.toLowerCase().startsWith(query.trim().toLowerCase())) {
                            counter++;
                            cursor.addRow(Arrays.asList(i, suggestion));
                            // counter is raised before the check, so the loop stops after the
                            // seventh matching row.
                            if (counter > 6) {
                                break;
                            }
                        }
                    }
                }
                // changeCursor also closes the previous cursor; an empty query leaves the new
                // cursor empty, which clears the dropdown.
                searchSuggestionAdapter.changeCursor(cursor);

                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false keeps SearchView's default submit, which uses the searchable
                // info and app search data set further down.
                return false;
            }
        });

        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionClick(int position) {
                // The adapter returns its cursor moved to the clicked row, so the text column is
                // read from that row.
                Cursor cursor = (Cursor) searchView.getSuggestionsAdapter().getItem(position);
                String keyword =
                        cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));

                // Fills the field without submitting; autoSubmitQuery then starts the search
                // itself.
                searchView.setQuery(keyword, false);
                autoSubmitQuery(searchView, keyword, songAdapter);

                loadingProgressBar.setVisibility(View.VISIBLE);

                return true;
            }

            @Override
            public boolean onSuggestionSelect(int position) {
                return false;
            }
        });

        ImageView closeBtn = searchView.findViewById(R.id.search_close_btn);
        closeBtn.setOnClickListener(v -> {
            // An empty list rather than null, so the results observer clears the rows without
            // taking its error-toast branch.
            searchViewModel.setSearchSongs(new ArrayList<>());

            songAdapter.updateData(new ArrayList<>());
            songAdapter.notifyDataSetChanged();

            searchView.setQuery(null, false);
        });

        View searchRootContainer = root.findViewById(R.id.search_container);
        searchRootContainer.setOnClickListener(v -> searchView.requestFocus());


        // getActivity is expected to be non-null here because this runs inside onCreateView.
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
        searchView.setSearchableInfo(info);

        Bundle appSearchData = new Bundle();
        // Tags the search with this dialog's destination so the result can be matched by the
        // observer below.
        appSearchData.putSerializable(MainActivity.SEARCH_DEST, getSearchDestination());
        searchView.setAppSearchData(appSearchData);

        MainActivityViewModel mainActivityViewModel = new ViewModelProvider(getActivity()).get(MainActivityViewModel.class);
        mainActivityViewModel.getSearchResultLiveData()
                .observe(getViewLifecycleOwner(), searchableResult -> {
                    // The activity view model is shared with other screens, so results meant for
                    // other destinations are ignored.
                    if (searchableResult.getDestination() == SearchDestination.SONGS_PICKER) {
                        autoSubmitQuery(searchView, searchableResult.getQuery(), songAdapter);
                        loadingProgressBar.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Clears focus to close the keyboard and dropdown, asks for song ads because the results
     * observer waits for them, empties the rows so old results do not stay visible while loading,
     * and then hands the keyword to the search view model.
     */
    private void autoSubmitQuery(SearchView searchView, String newQuery, SongAdapter songAdapter) {
        searchView.clearFocus();
        // The results observer waits on the song-ads LiveData, so the ads are requested here too.
        if (getActivity() != null) new ViewModelProvider(getActivity()).get(MainActivityViewModel.class).loadNativeSongAds();

        songAdapter.updateData(new ArrayList<>());
        songAdapter.notifyDataSetChanged();

        searchViewModel.setKeyword(newQuery);
        searchView.setQuery(newQuery, false);
    }

    @Override
    public SearchDestination getSearchDestination() {
        return SearchDestination.SONGS_PICKER;
    }

    public interface Listener {
        void onAddSuccess(List<Song> songs);
    }
}
