/*
 * Tests the all-playlists and featured-playlists grids reached from the dashboard. The page size
 * comes from the static LIMIT fields of the two view models. setUp launches the activity against a
 * fresh stub server and keeps the dashboard view for its entry buttons. Tests lower LIMIT to force
 * several pages and count requests by exact "METHOD path" strings in the server log. tearDown puts
 * both limits back to 20. Scrolling is simulated by layOut, or by measuring the list into a short
 * box and scrolling it.
 */
package com.zendafen.saphira.musicplayer.ui.playlists;

import static com.zendafen.saphira.musicplayer.MusicUi.current;
import static com.zendafen.saphira.musicplayer.MusicUi.layOut;
import static com.zendafen.saphira.musicplayer.MusicUi.positionOf;
import static com.zendafen.saphira.musicplayer.MusicUi.tap;
import static com.zendafen.saphira.musicplayer.MusicUi.tapRow;
import static com.zendafen.saphira.musicplayer.MusicUi.texts;
import static com.zendafen.saphira.musicplayer.MusicUi.waitForRows;
import static com.zendafen.saphira.musicplayer.MusicUi.waitForScreen;
import static com.zendafen.saphira.musicplayer.TestBackend.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zendafen.saphira.musicplayer.AppLauncher;
import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.TestBackend;
import com.zendafen.saphira.musicplayer.ui.MainActivity;
import com.zendafen.saphira.musicplayer.ui.dashboard.DashboardFragment;
import com.zendafen.saphira.musicplayer.ui.featuredPlaylists.FeaturePlaylistsFragment;
import com.zendafen.saphira.musicplayer.ui.featuredPlaylists.FeaturedPlaylistsViewModel;
import com.zendafen.saphira.musicplayer.ui.playlist.PlaylistFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;

/** M3 all playlists and M4 featured playlists, paged by limit/offset. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistsFragmentTest {
    private StubServer server;
    private MainActivity main;
    /**
     * Root view of the dashboard; its see_all_playlist and go_to_featured views open the two
     * grids.
     */
    private View dashboard;

    @Before
    public void setUp() {
        server = TestBackend.start();
        main = AppLauncher.launch().get();
        dashboard = waitForScreen(main, DashboardFragment.class).getView();
    }

    @After
    public void tearDown() {
        // LIMIT is static and so outlives the test, and a lowered page size would otherwise carry
        // into later tests.
        PlaylistsViewModel.LIMIT = 20;
        FeaturedPlaylistsViewModel.LIMIT = 20;
    }

    private long requests(String call) {
        // Counts log entries exactly equal to call; for example, three page loads of all playlists
        // give 3.
        return server.requests().stream().filter(call::equals).count();
    }

    @Test
    public void allPlaylistsLoadPageByPageAndStopAtTheEnd() {
        PlaylistsViewModel.LIMIT = 2;
        tap(dashboard.findViewById(R.id.see_all_playlist));
        View screen = waitForScreen(main, PlaylistsFragment.class).getView();
        RecyclerView list = screen.findViewById(R.id.playlist_list);

        // Each layout that shows the last row asks for the next page: 2, 2, then 1 of the 5.
        waitUntil(() -> {
            // Laying out on each poll binds the rows added by the last page, so the next page can
            // be asked for.
            layOut(list);
            return list.getAdapter() != null && list.getAdapter().getItemCount() == 5;
        });
        layOut(list);
        // A wait on an always-true condition comes before the request count. The count of 3 then
        // shows that the short third page ended paging with no fourth request.
        TestBackend.waitUntil(() -> true);
        assertEquals(3, requests("GET /api/v2/playlists"));
        assertTrue(texts(list).contains("Late Night Focus"));
        // Once the last page is in, the small spinner is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.mini_loading).getVisibility());

        tapRow(list, positionOf(list, "Late Night Focus"), R.id.container);
        View playlist = waitForScreen(main, PlaylistFragment.class).getView();
        assertTrue(texts(waitForRows(playlist, R.id.playlist, 4)).contains("Quiet Storm"));
    }

    @Test
    public void featuredPlaylistsShowOnlyFeaturedOnes() {
        tap(dashboard.findViewById(R.id.go_to_featured));
        View screen = waitForScreen(main, FeaturePlaylistsFragment.class).getView();
        // With the default LIMIT of 20, the three featured playlists arrive in one page, so
        // exactly one featured request is logged.
        RecyclerView list = waitForRows(screen, R.id.playlist_list, 3);
        layOut(list);
        TestBackend.waitUntil(() -> true);

        assertEquals(3, list.getAdapter().getItemCount());
        String shown = texts(list);
        assertTrue(shown.contains("Chill Evenings") && shown.contains("Top Hits") && shown.contains("Acoustic Morning"));
        assertEquals(1, requests("GET /api/v2/playlists/featured"));
    }

    @Test
    public void failedPageStopsTheSpinnerAndKeepsTheList() {
        // With the stub server set down before the grid opens, its first page fails, and the grid
        // must end with an empty adapter and a hidden spinner.
        server.setDown(true);
        tap(dashboard.findViewById(R.id.see_all_playlist));
        View screen = waitForScreen(main, PlaylistsFragment.class).getView();
        waitUntil(() -> screen.findViewById(R.id.mini_loading).getVisibility() == View.GONE);
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.playlist_list)).getAdapter().getItemCount());
    }

    /** Opens a playlist from the grid and comes back: the grid shows each playlist once. */
    private void openAndComeBack(Class<? extends androidx.fragment.app.Fragment> grid, int count) {
        // Opens the grid's first row, pops back, and expects the same count as before leaving. For
        // example, 5 playlists must still be 5, not 10.
        RecyclerView list = waitForScreen(main, grid).getView().findViewById(R.id.playlist_list);
        tapRow(list, 0, R.id.container);
        waitForScreen(main, PlaylistFragment.class);
        NavHostFragment.findNavController(current(main)).popBackStack();
        RecyclerView again = waitForRows(waitForScreen(main, grid).getView(), R.id.playlist_list, 1);
        // Another always-true wait comes before the count is read.
        TestBackend.waitUntil(() -> true);
        assertEquals(count, again.getAdapter().getItemCount());
    }

    @Test
    public void comingBackFromAPlaylistShowsEachPlaylistOnce() {
        PlaylistsViewModel.LIMIT = 2;
        tap(dashboard.findViewById(R.id.see_all_playlist));
        RecyclerView list = waitForScreen(main, PlaylistsFragment.class).getView().findViewById(R.id.playlist_list);
        waitUntil(() -> {
            layOut(list);
            return list.getAdapter().getItemCount() == 5;
        });
        openAndComeBack(PlaylistsFragment.class, 5);

        // Pops back to the dashboard. LIMIT is restored to 20 because the featured grid reads
        // PlaylistsViewModel.LIMIT too, so it loads its 3 rows in one page.
        NavHostFragment.findNavController(current(main)).popBackStack();
        PlaylistsViewModel.LIMIT = 20;
        tap(waitForScreen(main, DashboardFragment.class).getView().findViewById(R.id.go_to_featured));
        waitForRows(waitForScreen(main, FeaturePlaylistsFragment.class).getView(), R.id.playlist_list, 3);
        openAndComeBack(FeaturePlaylistsFragment.class, 3);
    }

    /** The grid's first page is answered and its next one fails: the next scroll asks for the failed page again. */
    private void failedPageIsAskedForAgain(View button, Class<? extends androidx.fragment.app.Fragment> grid, String call, int total) {
        button.performClick();
        // The main looper is stepped by hand, one task at a time, until the first request is
        // logged. The thread yields when the looper is idle so other threads can move.
        org.robolectric.shadows.ShadowLooper looper = shadowOf(android.os.Looper.getMainLooper());
        while (requests(call) == 0) {
            if (looper.isIdle()) Thread.yield(); else looper.runOneTask();
        }
        try {
            // The pause gives the first response time to arrive before the server goes down, so
            // only the following page fails.
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Set down after the first request is logged, so the next page request fails.
        server.setDown(true);
        View screen = waitForScreen(main, grid).getView();
        RecyclerView list = screen.findViewById(R.id.playlist_list);
        waitUntil(() -> {
            layOut(list);
            // Two logged requests mean one answered page and one failed page, and the hidden
            // spinner shows the failure was handled.
            return requests(call) == 2 && screen.findViewById(R.id.mini_loading).getVisibility() == View.GONE;
        });
        // Only the first page shows (both grids ask for it with PlaylistsViewModel.LIMIT).
        assertEquals(PlaylistsViewModel.LIMIT, list.getAdapter().getItemCount());
        // Brought back up so the retried page can succeed.
        server.setDown(false);

        // The user scrolls the grid, on a screen shorter than its rows.
        waitUntil(() -> {
            // An exact 1080 by 100 measure makes the list shorter than its rows. scrollBy(0,
            // 10000) then pushes it to the end, which is repeated until all total items are
            // loaded.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 100);
            list.scrollBy(0, 10000);
            return list.getAdapter().getItemCount() == total;
        });
    }

    @Test
    public void aFailedPageIsAskedForAgainOnTheNextScroll() {
        // A LIMIT of 2 over 5 playlists leaves 2 rows after the failure and 5 after the retry.
        PlaylistsViewModel.LIMIT = 2;
        failedPageIsAskedForAgain(dashboard.findViewById(R.id.see_all_playlist), PlaylistsFragment.class, "GET /api/v2/playlists", 5);

        NavHostFragment.findNavController(current(main)).popBackStack();
        // The second run sets both limits to 1 for the featured grid: 1 row after the failure,
        // then all 3.
        PlaylistsViewModel.LIMIT = 1;
        FeaturedPlaylistsViewModel.LIMIT = 1;
        failedPageIsAskedForAgain(waitForScreen(main, DashboardFragment.class).getView().findViewById(R.id.go_to_featured),
                FeaturePlaylistsFragment.class, "GET /api/v2/playlists/featured", 3);
    }
}
