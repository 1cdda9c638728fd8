/*
 * Opens the radio list from the dashboard and taps one station. It checks that the station alone
 * becomes the queue, that the server records a play, and that the expanded radio panel, not the
 * song panel, shows the station title. The stub server is started inside the test, and an audio
 * device is installed before launch. Playback is then driven until the media controller reports
 * the station playing.
 */
package com.zendafen.saphira.musicplayer.ui.radio;

import static com.zendafen.saphira.musicplayer.MusicUi.tap;
import static com.zendafen.saphira.musicplayer.MusicUi.tapRow;
import static com.zendafen.saphira.musicplayer.MusicUi.texts;
import static com.zendafen.saphira.musicplayer.MusicUi.waitForRows;
import static com.zendafen.saphira.musicplayer.MusicUi.waitForScreen;
import static com.zendafen.saphira.musicplayer.TestBackend.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.media.session.MediaControllerCompat;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendafen.saphira.musicplayer.AppLauncher;
import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.TestBackend;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.ui.MainActivity;
import com.zendafen.saphira.musicplayer.ui.dashboard.DashboardFragment;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stub.server.StubServer;

/** M6 radio list and P9 radio panel: a tapped station is queued alone and plays in ExpandRadioPlayer. */
@RunWith(RobolectricTestRunner.class)
public class RadioFragmentTest {

    /** The played queue stays in QueueManager's memory until MainActivity is destroyed, which these tests never do. */
    @After
    public void tearDown() {
        com.zendafen.saphira.musicplayer.utils.QueueManager.getInstance().clear();
    }

    @Test
    public void tappedStationIsQueuedAloneAndPlaysInTheRadioPanel() {
        // There is no @Before in this class, so the backend starts here, before the activity
        // launches.
        StubServer server = TestBackend.start();
        AppLauncher.installAudioDevice();
        MainActivity main = AppLauncher.launch().get();
        tap(waitForScreen(main, DashboardFragment.class).getView().findViewById(R.id.go_to_radio));
        View screen = waitForScreen(main, RadioFragment.class).getView();
        RecyclerView list = waitForRows(screen, R.id.radio_list, 3);
        assertTrue(texts(list).contains("Jazz Corner"));

        // The row at index 1 is station "r2"; tapping it replaces the queue with that one station
        // at index 0.
        tapRow(list, 1, R.id.container);
        List<Song> queue = SharedPrefHelper.getInstance(main).getQueue();
        assertEquals(1, queue.size());
        assertEquals("r2", queue.get(0).getId());
        assertEquals(0, SharedPrefHelper.getInstance(main).getQueueIndex(-1));
        // Playing the station records a play request for r2 on the server.
        waitUntil(() -> server.requests().contains("PUT /api/v2/songs/r2/play"));
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(main);
        // Playback is driven until the controller reports r2 as playing, and only then are the
        // panels checked.
        AppLauncher.playUntil(() -> AppLauncher.isPlaying(controller, "r2"));
        // The radio panel is shown and the song panel is hidden, with the station's name as the
        // panel title.
        assertEquals(View.VISIBLE, main.findViewById(R.id.expand_radio_player).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.expand_song_player).getVisibility());
        assertEquals("Jazz Corner", ((TextView) main.findViewById(R.id.expand_radio_title)).getText().toString());
    }
}
