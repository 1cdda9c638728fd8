/*
 * Drives the search screen against the test backend: submitting a query, tapping a typed
 * suggestion, the empty and failed cases, and ads arriving late. Submitting makes SearchView start
 * an ACTION_SEARCH intent; Robolectric only records it, so the test takes it from the shadow
 * activity and delivers it to the running MainActivity with newIntent. results() then waits for
 * the loading view to hide and the search request to reach the server, and lays the list out.
 * ManifestSearchManager is installed so the SearchView receives the manifest's searchable
 * configuration.
 */
package com.zendafen.saphira.musicplayer.ui.search;

import static com.zendafen.saphira.musicplayer.MusicUi.lastToast;
import static com.zendafen.saphira.musicplayer.MusicUi.layOut;
import static com.zendafen.saphira.musicplayer.MusicUi.texts;
import static com.zendafen.saphira.musicplayer.MusicUi.waitForScreen;
import static com.zendafen.saphira.musicplayer.TestBackend.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zendafen.saphira.musicplayer.AppLauncher;
import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.TestBackend;
import com.zendafen.saphira.musicplayer.ui.MainActivity;
import com.zendafen.saphira.musicplayer.ui.MainActivityViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stub.server.StubServer;

/** M8 search with suggestions, S6 the search intent routed through MainActivity to the screen that asked. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ManifestSearchManager.class)
public class SearchFragmentTest {
    private StubServer server;
    /**
     * Kept so that a recorded search intent can be handed back to the running activity with
     * newIntent.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private View screen;
    private SearchView searchView;

    @Before
    public void setUp() {
        server = TestBackend.start();
        controller = AppLauncher.launch();
        main = controller.get();
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.nav_graph_search);
        screen = waitForScreen(main, SearchFragment.class).getView();
        searchView = screen.findViewById(R.id.search_view);
    }

    /** Submits as the keyboard's search key does; the platform hands the search intent to the singleTop activity. */
    private RecyclerView submit(String query) {
        // The true argument submits the query, which makes SearchView start the search intent
        // instead of only changing the text.
        searchView.setQuery(query, true);
        // The intent is asserted to be a search that carries the typed query before it is
        // delivered.
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEARCH, search.getAction());
        assertEquals(query, search.getStringExtra(SearchManager.QUERY));
        controller.newIntent(search);
        return results();
    }

    private RecyclerView results() {
        RecyclerView list = screen.findViewById(R.id.item_rv);
        // Both conditions are needed: the loading view is also hidden before any search begins, so
        // the server log must show the search request too.
        waitUntil(() -> screen.findViewById(R.id.loading_container).getVisibility() == View.GONE
                && server.requests().contains("GET /api/v2/songs/search"));
        // An always-true wait, so the call returns at its first check, after whatever main-looper
        // work waitUntil runs before checking.
        TestBackend.waitUntil(() -> true);
        // RecyclerView creates row views only on layout, so texts() would find no rows without
        // this step.
        layOut(list);
        return list;
    }

    @Test
    public void submittedSearchShowsTheBackendsMatches() {
        // In the backend's data "aurora" matches Morning Light and Slow Rain; the check against
        // Night Drive shows the results are filtered by the query.
        RecyclerView list = submit("aurora");
        waitUntil(() -> list.getAdapter().getItemCount() >= 2);
        layOut(list);
        String shown = texts(list);
        assertTrue(shown.contains("Morning Light") && shown.contains("Slow Rain"));
        assertTrue(!shown.contains("Night Drive"));
    }

    @Test
    public void typingShowsSuggestionsAndATappedOneSearchesAtOnce() {
        // The false argument changes the text without submitting, so only the suggestions are
        // filtered by the prefix "gol".
        searchView.setQuery("gol", false);
        // Prefix matches from the suggestion list (each app start in this JVM loads it again, so rows may repeat).
        Cursor suggestions = searchView.getSuggestionsAdapter().getCursor();
        assertTrue(suggestions.getCount() >= 1);
        while (suggestions.moveToNext()) {
            // Column 1 of the suggestion cursor holds the suggestion text; each row, repeats
            // included, must be the one prefix match.
            assertEquals("golden hour", suggestions.getString(1));
        }

        AutoCompleteTextView field = searchView.findViewById(R.id.search_src_text);
        // Calls the dropdown's click listener directly for position 0, the first suggestion, as a
        // tap would.
        field.getOnItemClickListener().onItemClick(null, null, 0, 0);
        RecyclerView list = results();
        waitUntil(() -> list.getAdapter().getItemCount() >= 1);
        layOut(list);
        assertTrue(texts(list).contains("Golden Hour"));
        // The tapped suggestion's text becomes the query.
        assertEquals("golden hour", searchView.getQuery().toString());
    }

    @Test
    public void noMatchAndFailureSayWhy() {
        // "zzzz" matches nothing, so the screen reports the empty result with the empty_search
        // toast.
        submit("zzzz");
        assertEquals(main.getString(R.string.empty_search), lastToast());

        // With the server down the second search fails; its intent is delivered by hand, without
        // submit's checks, and the test waits for the failure toast and for the loading view to
        // hide.
        server.setDown(true);
        searchView.setQuery("night", true);
        controller.newIntent(shadowOf(main).getNextStartedActivity());
        waitUntil(() -> main.getString(R.string.something_wrong).equals(lastToast()));
        waitUntil(() -> screen.findViewById(R.id.loading_container).getVisibility() == View.GONE);
    }

    @Test
    public void songAdsArrivingLaterRedrawOnlyTheLatestResults() {
        RecyclerView first = submit("aurora");
        waitUntil(() -> first.getAdapter().getItemCount() >= 2);
        RecyclerView list = submit("golden");
        waitUntil(() -> {
            layOut(list);
            return texts(list).contains("Golden Hour");
        });
        int latest = list.getAdapter().getItemCount();
        // Records the adapter's item count at each full data-set change notification from here on.
        java.util.List<Integer> drawn = new java.util.ArrayList<>();
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                drawn.add(list.getAdapter().getItemCount());
            }
        });

        MainActivityViewModel viewModel = new androidx.lifecycle.ViewModelProvider(main).get(MainActivityViewModel.class);
        // Setting the current value again notifies the LiveData's observers without new data, as
        // ads arriving after the results would.
        viewModel.getNativeAdsSongLiveData().setValue(viewModel.getNativeAdsSongLiveData().getValue());
        // Exactly one redraw, sized for the golden results; a second notification or another count
        // fails the test.
        assertEquals(java.util.Collections.singletonList(latest), drawn);
    }
}
