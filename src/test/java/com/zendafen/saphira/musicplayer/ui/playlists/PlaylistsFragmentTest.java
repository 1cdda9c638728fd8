package com.zendafen.saphira.musicplayer.ui.playlists;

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

import android.view.View;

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
    private View dashboard;

    @Before
    public void setUp() {
        server = TestBackend.start();
        main = AppLauncher.launch().get();
        dashboard = waitForScreen(main, DashboardFragment.class).getView();
    }

    @After
    public void tearDown() {
        PlaylistsViewModel.LIMIT = 20;
        FeaturedPlaylistsViewModel.LIMIT = 20;
    }

    private long requests(String call) {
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
            layOut(list);
            return list.getAdapter() != null && list.getAdapter().getItemCount() == 5;
        });
        layOut(list);
        TestBackend.waitUntil(() -> true);
        assertEquals(3, requests("GET /api/v2/playlists"));
        assertTrue(texts(list).contains("Late Night Focus"));
        assertEquals(View.GONE, screen.findViewById(R.id.mini_loading).getVisibility());

        tapRow(list, positionOf(list, "Late Night Focus"), R.id.container);
        View playlist = waitForScreen(main, PlaylistFragment.class).getView();
        assertTrue(texts(waitForRows(playlist, R.id.playlist, 4)).contains("Quiet Storm"));
    }

    @Test
    public void featuredPlaylistsShowOnlyFeaturedOnes() {
        tap(dashboard.findViewById(R.id.go_to_featured));
        View screen = waitForScreen(main, FeaturePlaylistsFragment.class).getView();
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
        server.setDown(true);
        tap(dashboard.findViewById(R.id.see_all_playlist));
        View screen = waitForScreen(main, PlaylistsFragment.class).getView();
        waitUntil(() -> screen.findViewById(R.id.mini_loading).getVisibility() == View.GONE);
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.playlist_list)).getAdapter().getItemCount());
    }
}
