package com.zendafen.saphira.musicplayer.ui.chart;

import static com.zendafen.saphira.musicplayer.MusicUi.current;
import static com.zendafen.saphira.musicplayer.MusicUi.lastToast;
import static com.zendafen.saphira.musicplayer.MusicUi.positionOf;
import static com.zendafen.saphira.musicplayer.MusicUi.row;
import static com.zendafen.saphira.musicplayer.MusicUi.tap;
import static com.zendafen.saphira.musicplayer.MusicUi.tapRow;
import static com.zendafen.saphira.musicplayer.MusicUi.texts;
import static com.zendafen.saphira.musicplayer.MusicUi.waitForDialog;
import static com.zendafen.saphira.musicplayer.MusicUi.waitForRows;
import static com.zendafen.saphira.musicplayer.MusicUi.waitForScreen;
import static com.zendafen.saphira.musicplayer.TestBackend.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.media.session.MediaControllerCompat;
import android.view.View;

import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.zendafen.saphira.musicplayer.AppLauncher;
import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.TestBackend;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.ui.MainActivity;
import com.zendafen.saphira.musicplayer.ui.dashboard.DashboardFragment;
import com.zendafen.saphira.musicplayer.ui.dialog.SongOptionsDialog;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stub.server.StubServer;

/** M5 chart (play a song of it) and M7 recently played: the dashboard strip, removing a song from it. */
@RunWith(RobolectricTestRunner.class)
public class ChartFragmentTest {

    /** The played queue stays in QueueManager's memory until MainActivity is destroyed, which these tests never do. */
    @After
    public void tearDown() {
        com.zendafen.saphira.musicplayer.utils.QueueManager.getInstance().clear();
    }

    @Test
    public void playingTheSecondChartSongQueuesTheChartAndRecordsItAsRecent() {
        StubServer server = TestBackend.start();
        MainActivity main = AppLauncher.launch().get();
        View dashboard = waitForScreen(main, DashboardFragment.class).getView();
        tap(dashboard.findViewById(R.id.go_to_chart));
        View chart = waitForScreen(main, ChartFragment.class).getView();
        RecyclerView list = waitForRows(chart, R.id.playlist, 12);
        assertTrue(texts(chart).contains(main.getString(R.string.dashboard_chart)));

        // The stand-in's chart is ordered by plays: Slow Rain, then Night Drive.
        // Read before the looper runs on: the service goes on to the next song when this one ends.
        row(list, positionOf(list, "Night Drive")).findViewById(R.id.container).performClick();
        SharedPrefHelper prefs = SharedPrefHelper.getInstance(main);
        List<Song> queue = prefs.getQueue();
        assertEquals(12, queue.size());
        assertEquals("1005", queue.get(0).getId());
        assertEquals(1, prefs.getQueueIndex(-1));
        waitUntil(() -> server.requests().contains("PUT /api/v2/songs/1002/play"));
        // The service was asked through the activity's media controller (playback itself is the player's tests).
        assertTrue(MediaControllerCompat.getMediaController(main) != null);
        assertFalse(main.getString(R.string.something_wrong).equals(lastToast()));

        // M7: the song is now on the dashboard strip and the recent screen.
        main.getSlidingPaneLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        NavHostFragment.findNavController(current(main)).popBackStack();
        dashboard = waitForScreen(main, DashboardFragment.class).getView();
        RecyclerView strip = waitForRows(dashboard, R.id.recent_list, 1);
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.recent_list_container).getVisibility());
        assertTrue(texts(strip).contains("Night Drive"));

        // Remove it from recent through the strip's song options.
        strip = waitForRows(dashboard, R.id.recent_list, 1);
        tapRow(strip, 0, R.id.options);
        SongOptionsDialog options = waitForDialog(current(main).getChildFragmentManager(), SongOptionsDialog.class);
        View remove = options.getView().findViewById(R.id.remove_from_recent);
        assertEquals(View.VISIBLE, remove.getVisibility());
        tap(remove);
        assertEquals(main.getString(R.string.remove_from_recent_played), lastToast());
        assertTrue(prefs.getRecentSongs().isEmpty());
        assertEquals(0, strip.getAdapter().getItemCount());
        assertFalse(texts(strip).contains("Night Drive"));
    }
}
