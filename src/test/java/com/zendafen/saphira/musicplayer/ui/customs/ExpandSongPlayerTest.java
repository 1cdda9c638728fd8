package com.zendafen.saphira.musicplayer.ui.customs;

import static com.zendafen.saphira.musicplayer.AppLauncher.isPlaying;
import static com.zendafen.saphira.musicplayer.AppLauncher.playUntil;
import static com.zendafen.saphira.musicplayer.TestBackend.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.NumberPicker;

import androidx.recyclerview.widget.RecyclerView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.zendafen.saphira.musicplayer.AppLauncher;
import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.TestBackend;
import com.zendafen.saphira.musicplayer.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stub.server.StubServer;

/** P3-P8: the expanded song player, the mini player and panel, and the dialogs they open. */
@RunWith(RobolectricTestRunner.class)
public class ExpandSongPlayerTest {
    private StubServer server;
    private MainActivity main;
    private MediaControllerCompat controller;

    private void play() {
        server = TestBackend.start();
        main = AppLauncher.launchWithRecentSongs(server, "1001", "1002").get();
        controller = AppLauncher.playRecentSong(main, 1, "1002");
    }

    private int state() {
        return AppLauncher.stateOf(controller);
    }

    @Test
    public void pausePlayNextAndPrevious() {
        play();

        main.findViewById(R.id.expand_play).performClick();
        playUntil(() -> state() == PlaybackStateCompat.STATE_PAUSED);
        main.findViewById(R.id.expand_play).performClick();
        playUntil(() -> isPlaying(controller, "1002"));
        main.findViewById(R.id.expand_next).performClick();
        playUntil(() -> isPlaying(controller, "1001"));
        main.findViewById(R.id.expand_prev).performClick();
        playUntil(() -> isPlaying(controller, "1002"));
    }

    @Test
    public void miniPlayerTogglesPanelAndBackCollapsesIt() {
        play();
        SlidingUpPanelLayout panel = main.getSlidingPaneLayout();

        main.onBackPressed();
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panel.getPanelState());
        main.findViewById(R.id.mini_player).performClick();
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel.getPanelState());
    }

    @Test
    public void favoriteSendsItToTheBackend() {
        play();

        main.findViewById(R.id.favorite).performClick();

        waitUntil(() -> server.requests().contains("PUT /api/v2/songs/1002/favorites"));
        assertEquals(main.getString(R.string.added_to_favorite), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sleepTimerPausesAfterItsMinutes() {
        play();

        main.findViewById(R.id.add_alarm).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.alarm_minute_picker)).setValue(1);
        dialog.findViewById(R.id.btn_alarm_ok).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));

        playUntil(() -> state() == PlaybackStateCompat.STATE_PAUSED);
    }

    @Test
    public void queueTapPlaysThatSong() {
        play();

        main.findViewById(R.id.queue).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView queue = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof com.zendafen.saphira.musicplayer.ui.dialog.QueueDialog)
                .findFirst().get().getView().findViewById(R.id.queue_list);
        queue.measure(0, 0);
        queue.layout(0, 0, 1000, 2000);
        View row = queue.findViewHolderForAdapterPosition(0).itemView;
        row.findViewById(R.id.container).performClick();

        playUntil(() -> isPlaying(controller, "1001"));
    }
}
