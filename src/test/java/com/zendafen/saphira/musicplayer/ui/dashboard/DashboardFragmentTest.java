/*
 * Drives the dashboard against a stub server. setUp launches the app, waits for DashboardFragment
 * and for its content container to show, and keeps the screen's root view. One test checks the
 * banner and playlist counts, then opens a playlist from a banner and from a row, checking the
 * songs shown and the GET request each one made. The other taps every shortcut in turn and checks
 * the screen it opens and the external view intent. back() pops one destination and waits for the
 * dashboard, after which dashboard is read again because the old view belongs to the previous
 * instance.
 */
package com.zendafen.saphira.musicplayer.ui.dashboard;

import static com.zendafen.saphira.musicplayer.MusicUi.layOut;
import static com.zendafen.saphira.musicplayer.MusicUi.tap;
import static com.zendafen.saphira.musicplayer.MusicUi.tapRow;
import static com.zendafen.saphira.musicplayer.MusicUi.texts;
import static com.zendafen.saphira.musicplayer.MusicUi.waitForRows;
import static com.zendafen.saphira.musicplayer.MusicUi.waitForScreen;
import static com.zendafen.saphira.musicplayer.TestBackend.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.tiagosantos.enchantedviewpager.EnchantedViewPager;
import com.zendafen.saphira.musicplayer.AppLauncher;
import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.TestBackend;
import com.zendafen.saphira.musicplayer.ui.MainActivity;
import com.zendafen.saphira.musicplayer.ui.chart.ChartFragment;
import com.zendafen.saphira.musicplayer.ui.featuredPlaylists.FeaturePlaylistsFragment;
import com.zendafen.saphira.musicplayer.ui.playlist.PlaylistFragment;
import com.zendafen.saphira.musicplayer.ui.playlists.PlaylistsFragment;
import com.zendafen.saphira.musicplayer.ui.radio.RadioFragment;
import com.zendafen.saphira.musicplayer.ui.recent.RecentFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;

/** M1 dashboard: banners, server playlists, shortcuts; M2 a server playlist opened from it. */
@RunWith(RobolectricTestRunner.class)
public class DashboardFragmentTest {
    private StubServer server;
    private MainActivity main;
    private View dashboard;

    @Before
    public void setUp() {
        server = TestBackend.start();
        main = AppLauncher.launch().get();
        dashboard = waitForScreen(main, DashboardFragment.class).getView();
        // Waiting for the content to become visible, not only for the fragment, lets the tests
        // read lists and pagers after the screen's data is in.
        waitUntil(() -> dashboard.findViewById(R.id.content_container).getVisibility() == View.VISIBLE);
    }

    private void back() {
        // Pops through the nav controller of the screen now shown, so exactly one destination
        // leaves the back stack before the dashboard is awaited.
        NavHostFragment.findNavController(com.zendafen.saphira.musicplayer.MusicUi.current(main)).popBackStack();
        waitForScreen(main, DashboardFragment.class);
    }

    @Test
    public void bannersAndPlaylistsOpenTheirServerPlaylist() {
        EnchantedViewPager banners = dashboard.findViewById(R.id.viewPager_home);
        // The test expects exactly two banner pages and five server playlists; a change in the
        // stub data changes these counts.
        assertEquals(2, banners.getAdapter().getCount());
        RecyclerView playlists = waitForRows(dashboard, R.id.playlist_list, 5);
        assertEquals(5, playlists.getAdapter().getItemCount());
        assertTrue(texts(playlists).contains("Road Trip"));

        // The pager is laid out first so its first page is measured and attached as a child before
        // it is tapped.
        layOut(banners);
        tap(banners.getChildAt(0));
        Fragment top = waitForScreen(main, PlaylistFragment.class);
        RecyclerView songs = waitForRows(top.getView(), R.id.playlist, 5);
        assertTrue(texts(top.getView()).contains("Top Hits"));
        assertTrue(texts(songs).contains("Neon Hearts"));
        // The stub server's request log ties the first banner to playlist 2.
        assertTrue(server.requests().contains("GET /api/v2/playlists/2"));

        back();
        // The earlier view reference belongs to the dashboard that was left, so rows are looked up
        // in the view of the screen now shown.
        dashboard = com.zendafen.saphira.musicplayer.MusicUi.current(main).getView();
        // The third row (index 2) is tapped through its R.id.container child; the request check
        // below ties it to playlist 3.
        tapRow(waitForRows(dashboard, R.id.playlist_list, 5), 2, R.id.container);
        Fragment road = waitForScreen(main, PlaylistFragment.class);
        RecyclerView roadSongs = waitForRows(road.getView(), R.id.playlist, 3);
        assertTrue(texts(roadSongs).contains("City of Glass"));
        assertTrue(server.requests().contains("GET /api/v2/playlists/3"));
    }

    @Test
    public void shortcutsOpenTheirScreens() {
        // buttons and screens are paired by index, so button i must open screens[i]; a new
        // shortcut goes into both arrays at the same position.
        int[] buttons = {R.id.go_to_chart, R.id.go_to_radio, R.id.go_to_featured, R.id.see_all_playlist, R.id.see_all_recent};
        Class<?>[] screens = {ChartFragment.class, RadioFragment.class, FeaturePlaylistsFragment.class,
                PlaylistsFragment.class, RecentFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            tap(dashboard.findViewById(buttons[i]));
            // asSubclass narrows the Class<?> for waitForScreen and would throw ClassCastException
            // for an entry that is not a Fragment.
            waitForScreen(main, screens[i].asSubclass(Fragment.class));
            back();
            dashboard = com.zendafen.saphira.musicplayer.MusicUi.current(main).getView();
        }

        tap(dashboard.findViewById(R.id.go_to_instagram));
        // The social button opens no screen inside the app; it starts an ACTION_VIEW activity,
        // which Robolectric records instead of launching.
        Intent instagram = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, instagram.getAction());
        assertEquals("https://instagram.example/saphira", instagram.getDataString());
    }
}
