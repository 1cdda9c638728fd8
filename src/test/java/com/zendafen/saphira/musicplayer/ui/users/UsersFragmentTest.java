/*
 * Tests the all-users screen reached from the social tab. openAllUsers sets the view model's
 * static page size, starts the backend and the app, and opens the list; restoreLimit puts the size
 * back to 50 after each test. Most checks poll scrolledCount, which scrolls to the last row on
 * every poll, so waiting on it keeps asking for pages until all six seeded users show. Paging is
 * measured by counting recorded GET requests to the popular-users path.
 */
package com.zendafen.saphira.musicplayer.ui.users;

import static com.zendafen.saphira.musicplayer.TestBackend.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.zendafen.saphira.musicplayer.AppLauncher;
import com.zendafen.saphira.musicplayer.MusicUi;
import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.TestBackend;
import com.zendafen.saphira.musicplayer.interfaces.SearchDestination;
import com.zendafen.saphira.musicplayer.ui.MainActivity;
import com.zendafen.saphira.musicplayer.ui.profile.ProfileFragment;
import com.zendafen.saphira.musicplayer.ui.social.SocialFragment;
import com.zendafen.saphira.musicplayer.ui.social.SocialScreens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import stub.server.StubServer;

/** C14: all users, paged, with search; a row opens the user's profile. */
@RunWith(RobolectricTestRunner.class)
public class UsersFragmentTest {
    private StubServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private RecyclerView list;

    /** Opens all users from the social tab, with pages of that size. */
    private void openAllUsers(int pageSize) {
        // LIMIT is static, so it is set before the app launches and the view model is built; the
        // @After reset keeps it from leaking into other tests.
        UsersViewModel.LIMIT = pageSize;
        server = TestBackend.start();
        controller = AppLauncher.launch();
        main = controller.get();
        SocialScreens.selectTab(main, R.id.nav_graph_social);
        SocialScreens.waitFor(main, SocialFragment.class).requireView().findViewById(R.id.all_user_container).performClick();
        list = SocialScreens.waitFor(main, UsersFragment.class).requireView().findViewById(R.id.item_rv);
    }

    @After
    public void restoreLimit() {
        UsersViewModel.LIMIT = 50;
    }

    @Test
    public void loadsEveryPageAndOpensAProfile() {
        openAllUsers(2);
        SocialScreens.waitEquals(6, this::scrolledCount);
        long pages = server.requests().stream().filter("GET /api/v4/users/popular"::equals).count();
        // The social tab's strip asks once; the list asks page by page (2 + 2 + 2).
        assertTrue("pages " + pages, pages >= 1 + 3);

        // The name is read before the click, because the profile screen must show the same one.
        String second = shownName(1);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.container).performClick();
        ProfileFragment profile = SocialScreens.waitFor(main, ProfileFragment.class);
        TextView name = profile.requireView().findViewById(R.id.username);
        waitUntil(() -> name.getText().toString().equals(second));
    }

    @Test
    public void searchFiltersByNameAndClosingItReloadsAll() {
        openAllUsers(50);
        SocialScreens.waitEquals(6, this::scrolledCount);
        SearchView search = SocialScreens.current(main).requireView().findViewById(R.id.search_view);
        // The false argument only fills the field without submitting; the submit is sent by hand
        // below.
        search.setQuery("chloe", false);
        // Submitting starts the searchable activity (this one) with the view's app data, as the platform does.
        Intent query = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "chloe");
        Bundle appData = new Bundle();
        appData.putSerializable(MainActivity.SEARCH_DEST, SearchDestination.USERS);
        query.putExtra(SearchManager.APP_DATA, appData);
        controller.newIntent(query);
        // Exactly one row, Chloe Park, matches "chloe".
        SocialScreens.waitEquals(1, () -> list.getAdapter().getItemCount());
        waitUntil(() -> shownNames().equals(List.of("Chloe Park")));

        // Closing the search through the view's close button reloads the whole list, all six users
        // again.
        search.findViewById(R.id.search_close_btn).performClick();
        SocialScreens.waitEquals(6, this::scrolledCount);
    }

    @Test
    public void aFailedPageIsAskedForAgainOnTheNextScroll() {
        // Two rows fill the list, so the second page loads at once and the third waits for a scroll.
        openAllUsers(2);
        // With pages of two, 4 rows show that two pages loaded without any scroll.
        SocialScreens.waitEquals(4, () -> list.getAdapter().getItemCount());
        server.setDown(true);
        // One scroll to the end asks for the third page while the server is down.
        scrolledCount();
        // 1 strip request + 2 loaded pages + the failed third = 4.
        waitUntil(() -> popularRequests() == 1 + 3);
        View loading = SocialScreens.current(main).requireView().findViewById(R.id.loading);
        // The loading indicator hides again once the failure is handled.
        waitUntil(() -> loading.getVisibility() == View.GONE);

        server.setDown(false);
        list.scrollToPosition(0);
        // Going back to the top and waiting for row 0 makes the next scroll to the end a new
        // scroll, which must ask for the failed page again.
        waitUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        SocialScreens.waitEquals(6, this::scrolledCount);
    }

    @Test
    public void returningFromAProfileShowsEveryPageLoaded() {
        openAllUsers(2);
        SocialScreens.waitEquals(6, this::scrolledCount);
        // Opens the first user's profile; going back must show every page loaded before.
        MusicUi.tapRow(list, 0, R.id.container);
        SocialScreens.waitFor(main, ProfileFragment.class);
        main.getOnBackPressedDispatcher().onBackPressed();
        // The list view may be a new one after returning, so it is looked up again before
        // counting.
        list = SocialScreens.waitFor(main, UsersFragment.class).requireView().findViewById(R.id.item_rv);
        SocialScreens.waitEquals(6, this::scrolledCount);
    }

    private long popularRequests() {
        return server.requests().stream().filter("GET /api/v4/users/popular"::equals).count();
    }

    /** Scrolls to the end of the list, as a user looking for more does, and counts its rows. */
    private int scrolledCount() {
        // On an empty list nothing is scrolled and 0 is returned.
        int count = list.getAdapter().getItemCount();
        if (count > 0) list.scrollToPosition(count - 1);
        return count;
    }

    private String shownName(int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.username))
                .getText().toString();
    }

    private List<String> shownNames() {
        List<String> names = new ArrayList<>();
        // Reads only the laid-out children, not every adapter item; with a single search result
        // that is the whole list.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.username)).getText().toString());
        }
        return names;
    }
}
