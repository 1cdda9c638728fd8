/*
 * Robolectric tests of the expanded player, the mini player and the dialogs they open. play()
 * starts the server, launches MainActivity with songs 1001 and 1002 as recent songs, and plays
 * 1002 through the returned media controller. Tests then click player views and wait, through
 * playUntil or waitUntil, on the controller's state, the queue saved in SharedPrefHelper, Room,
 * the server's requests or the latest toast. The queue test pauses Robolectric's choreographer
 * while opening QueueDialog, then drags and taps rows with hand-built touch events.
 */
package com.zendafen.saphira.musicplayer.ui.customs;

import static com.zendafen.saphira.musicplayer.AppLauncher.isPlaying;
import static com.zendafen.saphira.musicplayer.AppLauncher.playUntil;
import static com.zendafen.saphira.musicplayer.TestBackend.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.zendafen.saphira.musicplayer.AppLauncher;
import com.zendafen.saphira.musicplayer.MusicUi;
import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.TestBackend;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.repositories.AppDatabase;
import com.zendafen.saphira.musicplayer.service.contentcatalogs.MusicLibrary;
import com.zendafen.saphira.musicplayer.ui.MainActivity;
import com.zendafen.saphira.musicplayer.ui.dialog.QueueDialog;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stub.server.StubServer;

/** The expanded song player, the mini player and panel, and the dialogs they open. */
@RunWith(RobolectricTestRunner.class)
public class ExpandSongPlayerTest {
    private StubServer server;
    private MainActivity main;
    private MediaControllerCompat controller;

    /**
     * Every test calls this first; server, main and controller stay null until it runs.
     */
    private void play() {
        server = TestBackend.start();
        main = AppLauncher.launchWithRecentSongs(server, "1001", "1002").get();
        // Starts the recent song at index 1, id 1002, so each test begins with that song playing.
        controller = AppLauncher.playRecentSong(main, 1, "1002");
    }

    private int state() {
        return AppLauncher.stateOf(controller);
    }

    @Test
    public void pausePlayNextAndPrevious() {
        play();

        // One button both pauses and resumes; each click waits for the state it leads to before
        // the next, and next and previous are checked by the song id playing.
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
        // Frames are drawn after each step so the panel has settled before its state is read.
        AppLauncher.drawFrames(main);

        // Back collapses the panel; a tap on the mini player then expands it again.
        main.onBackPressed();
        AppLauncher.drawFrames(main);
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panel.getPanelState());
        main.findViewById(R.id.mini_player).performClick();
        AppLauncher.drawFrames(main);
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel.getPanelState());
    }

    @Test
    public void favoriteSendsItToTheBackendAndRoom() throws Exception {
        play();

        main.findViewById(R.id.favorite).performClick();

        // The favorite PUT for 1002 is awaited before the toast is read.
        waitUntil(() -> server.requests().contains("PUT /api/v2/songs/1002/favorites"));
        assertEquals(main.getString(R.string.added_to_favorite), ShadowToast.getTextOfLatestToast());
        // Room writes on its executor, so this look-up runs after the app's insert.
        assertNotNull(AppDatabase.WRITE_EXECUTOR.submit(() -> AppDatabase.getInstance(main).playlistSongDao()
                .get("1002", AppDatabase.FAVORITES_PLAYLIST_ID)).get());
    }

    /**
     * Opens the timer dialog, sets 1 minute and confirms or cancels; the dialog is taken as the
     * latest one right after the click.
     */
    private void setTimer(boolean ok) {
        main.findViewById(R.id.add_alarm).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.alarm_minute_picker)).setValue(1);
        dialog.findViewById(ok ? R.id.btn_alarm_ok : R.id.btn_alarm_cancel).performClick();
    }

    @Test
    public void sleepTimerPausesAfterItsMinutesAndCancelStopsIt() {
        play();
        List<Integer> states = new ArrayList<>();
        // Every state the controller reports is kept, so a pause is seen even if playback changes
        // again afterwards.
        controller.registerCallback(new MediaControllerCompat.Callback() {
            @Override
            public void onPlaybackStateChanged(PlaybackStateCompat state) {
                states.add(state.getState());
            }
        });

        // Set and then cancelled: 61 s, one past the minute, must bring no pause.
        setTimer(true);
        setTimer(false);
        // idleFor moves the main looper's clock on 61 s and runs any task posted for that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertFalse(states.contains(PlaybackStateCompat.STATE_PAUSED));

        // Set again without a cancel, the same 61 s must now bring a pause.
        setTimer(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(states.contains(PlaybackStateCompat.STATE_PAUSED));
    }

    /** The seek bar seeks the session and shows the song's length. */
    @Test
    public void seekBarSeeksAndShowsTimes() {
        play();
        SeekBar seekBar = main.findViewById(R.id.expand_seek_bar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();

        // Calls the listener as a drag would, start, move to 3000 and stop, since setProgress
        // alone does not call the tracking callbacks.
        listener.onStartTrackingTouch(seekBar);
        seekBar.setProgress(3000);
        listener.onStopTrackingTouch(seekBar);

        // Waits until the session position reaches 3000 ms.
        playUntil(() -> AppLauncher.positionOf(controller) >= 3000);
        // The length is the song's from the API (its stand-in media is shorter).
        assertEquals("0:30", ((TextView) main.findViewById(R.id.duration)).getText().toString());
    }

    /** Shuffle is saved, puts the playing song first, and the song after it follows at its end. */
    @Test
    public void shuffleIsSavedAndFollowedAtTheEnd() {
        play();

        main.findViewById(R.id.shuffle).performClick();

        playUntil(() -> SharedPrefHelper.getInstance(main).getShuffleMode(-1) == PlaybackStateCompat.SHUFFLE_MODE_ALL);
        // Shuffle puts the playing song first, so its index is 0; 1001 then follows at index 1
        // once 1002 ends.
        assertEquals(0, MusicLibrary.getQueueIndex(main));
        playUntil(() -> isPlaying(controller, "1001"));
        assertEquals(1, MusicLibrary.getQueueIndex(main));
    }

    @Test
    public void shareSendsTheSongsTitle() {
        play();

        main.findViewById(R.id.share_song).performClick();

        // The share goes out as a chooser, and the send intent is taken from its EXTRA_INTENT.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Night Drive"));
    }

    /**
     * The dialog is taken as soon as it is added, and frames wait for the clock meanwhile (playUntil lets them
     * go again): Robolectric's choreographer would move the clock on through the seek bar's animation, and
     * the bottom sheet could settle hidden and dismiss it.
     */
    private RecyclerView openQueue() {
        ShadowChoreographer.setPaused(true);
        main.findViewById(R.id.queue).performClick();
        // Runs the pending transaction now, so the dialog is added before waitForDialog looks for
        // it.
        main.getSupportFragmentManager().executePendingTransactions();
        RecyclerView queue = MusicUi.waitForDialog(main.getSupportFragmentManager(), QueueDialog.class)
                .requireView().findViewById(R.id.queue_list);
        // The list is measured and laid out in a 1000 by 2000 box, so its rows have positions and
        // heights for the touches below.
        queue.measure(0, 0);
        queue.layout(0, 0, 1000, 2000);
        return queue;
    }

    private static void touch(RecyclerView list, int action, float x, float y) {
        // Down time and event time are both this uptime, and x and y are taken in the list's own
        // coordinates.
        long now = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * A drag on the first row's handle moves it below the playing song, whose saved index follows it;
     * a tap on a row plays that song.
     */
    @Test
    public void queueDragReordersAndTapPlays() {
        play();
        RecyclerView queue = openQueue();
        View handle = queue.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.move_song);
        Rect at = new Rect();
        handle.getDrawingRect(at);
        // The handle's rect is moved into the list's coordinates, where the touches are
        // dispatched.
        queue.offsetDescendantRectToMyCoords(handle, at);

        // The handle's parent is taken as the row, so its height sets the drag length.
        int rowHeight = ((View) handle.getParent()).getHeight();
        touch(queue, MotionEvent.ACTION_DOWN, at.centerX(), at.centerY());
        // Moves in 10 px steps up to twice the row height; a row 100 px high, for example, gives
        // 20 moves ending 200 px below the start.
        for (int dy = 10; dy <= 2 * rowHeight; dy += 10) {
            touch(queue, MotionEvent.ACTION_MOVE, at.centerX(), at.centerY() + dy);
        }
        touch(queue, MotionEvent.ACTION_UP, at.centerX(), at.centerY() + 2 * rowHeight);

        List<Song> saved = SharedPrefHelper.getInstance(main).getQueue();
        // After the drag 1002 leads and 1001 follows; the playing song's saved index moves with it
        // to 0, and it keeps playing.
        assertEquals("1002", saved.get(0).getId());
        assertEquals("1001", saved.get(1).getId());
        assertEquals(0, MusicLibrary.getQueueIndex(main));
        assertTrue(isPlaying(controller, "1002"));

        // Row 1 now holds 1001, so a tap on it plays that song.
        queue.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.container).performClick();
        playUntil(() -> isPlaying(controller, "1001"));
    }
}
