/*
 * Plays songs through the app's music service against the stub server and checks the results.
 * playRecentSong starts the server, launches MainActivity with recent songs 1001 and 1002, taps
 * 1002 and keeps the media controller. Tests then move time forward with AppLauncher.playUntil and
 * check metadata, queue index, notification, saved repeat mode and the server's recorded requests.
 * count counts exact request strings, so repeated fetches of the same file can be compared before
 * and after.
 */
package com.zendafen.saphira.musicplayer.service;

import static com.zendafen.saphira.musicplayer.AppLauncher.playUntil;
import static com.zendafen.saphira.musicplayer.TestBackend.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.zendafen.saphira.musicplayer.AppLauncher;
import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.TestBackend;
import com.zendafen.saphira.musicplayer.interfaces.StreamType;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.service.contentcatalogs.MusicLibrary;
import com.zendafen.saphira.musicplayer.ui.MainActivity;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.StubServer;

/** A list played from a screen reaches the service, which plays it through ExoPlayer with a notification. */
@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {
    /**
     * Set by playRecentSong, or directly by the tests that build their own song.
     */
    private StubServer server;
    private MainActivity main;
    private MediaControllerCompat controller;

    /** The dashboard lists recent songs 1001 (SoundCloud) and 1002; the user taps 1002. */
    private void playRecentSong() {
        server = TestBackend.start();
        main = AppLauncher.launchWithRecentSongs(server, "1001", "1002").get();
        // Taps position 1 of the recent list, which holds 1002, so the queue index checked later
        // is 1.
        controller = AppLauncher.playRecentSong(main, 1, "1002");
    }

    private boolean isPlaying(String id) {
        return AppLauncher.isPlaying(controller, id);
    }

    @Test
    public void playingRecentSongPlaysItAndCountsThePlay() {
        playRecentSong();

        assertEquals("Night Drive", controller.getMetadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        // 1002 is a normal stream, unlike the SoundCloud song 1001.
        assertEquals("normal", controller.getMetadata().getString(MusicLibrary.METADATA_KEY_STREAM_TYPE));
        assertEquals(1, MusicLibrary.getQueueIndex(main));
        // The playing service's notification: the song, with previous, pause and next.
        Notification playing = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("Night Drive", playing.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(main.getString(R.string.player_pause), playing.actions[1].title.toString());
        AppLauncher.drawFrames(main);
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, main.getSlidingPaneLayout().getPanelState());
        assertTrue(server.requests().contains("GET /media/sample.mp3"));
        // The play count is reported separately from playback, so the test waits for it instead of
        // asserting it at once.
        waitUntil(() -> server.requests().contains("PUT /api/v2/songs/1002/play"));
    }

    /** The song's 5 s of audio play out on the clock; with repeat all the queue starts over with the SoundCloud song (HLS). */
    @Test
    public void songEndPlaysNextSoundCloudSongThroughHls() {
        playRecentSong();
        // Read from Robolectric's clock, which is the clock playUntil moves forward.
        long started = android.os.SystemClock.elapsedRealtime();

        playUntil(() -> isPlaying("1001"));

        // At least 5000 ms elapsed means the next song started only after the 5 s of audio had
        // played out, not earlier.
        assertTrue(android.os.SystemClock.elapsedRealtime() - started >= 5000);
        // After the last entry (index 1) the queue wraps to index 0 under repeat all.
        assertEquals(0, MusicLibrary.getQueueIndex(main));
        assertTrue(server.requests().contains("GET /sc/tracks/1001/stream"));
        // The SoundCloud stream look-up is followed by a fetch of the HLS playlist for 1001.
        assertTrue(server.requests().contains("GET /media/1001.m3u8"));
    }

    /** Repeat one (saved) plays the same song again after it ends. */
    @Test
    public void repeatOneIsSavedAndReplaysTheSong() {
        playRecentSong();
        main.findViewById(R.id.repeat).performClick();
        playUntil(() -> controller.getRepeatMode() == PlaybackStateCompat.REPEAT_MODE_ONE);
        // Passing -1 as the default means a value that was never saved would fail this check.
        assertEquals(PlaybackStateCompat.REPEAT_MODE_ONE,
                com.zendafen.saphira.musicplayer.utils.SharedPrefHelper.getInstance(main).getRepeatMode(-1));
        // Snapshot of the fetch count; a replay shows up as a further fetch of the same file while
        // 1002 is playing, with the index still 1.
        int plays = count("GET /media/sample.mp3");

        playUntil(() -> count("GET /media/sample.mp3") > plays && isPlaying("1002"));

        assertEquals(1, MusicLibrary.getQueueIndex(main));
    }

    /** A SoundCloud song whose look-up fails plays from the Spaces link, as ExoPlayerAdapter says. */
    @Test
    public void failedSoundCloudLookUpPlaysFromSpaces() {
        server = TestBackend.start();
        Song song = AppLauncher.songs(server, "1002").get(0);
        // Turns 1002 into a SoundCloud song whose stream URL points at the stub's SoundCloud path,
        // so a look-up is attempted first.
        song.setStreamType(StreamType.SOUNDCLOUD.getValue());
        song.setStreamUrl(server.soundCloudUrl() + "tracks/1002/stream");
        AppLauncher.installAudioDevice();
        // 1002 is the only recent song, so it sits at position 0.
        SharedPrefHelper.getInstance(RuntimeEnvironment.getApplication()).addRecentSong(song);
        main = AppLauncher.launch().get();

        AppLauncher.playRecentSong(main, 0, "1002");

        assertTrue(server.requests().contains("GET /sc/tracks/1002/stream"));
        // After the look-up request, the app asks the backend for a presigned URL for the same
        // song.
        assertTrue(server.requests().contains("GET /api/v2/songs/1002/do-presigned-url"));
    }

    /** A song whose file is gone is tried again once, then given up: the player is not rebuilt forever. */
    @Test
    public void missingFileIsRetriedOnceThenGivenUp() {
        server = TestBackend.start();
        Song song = AppLauncher.songs(server, "1002").get(0);
        // Points the song at a file the test expects to be missing on the server.
        song.setStreamUrl(server.musicUrl() + "media/removed.mp3");
        AppLauncher.installAudioDevice();
        SharedPrefHelper.getInstance(RuntimeEnvironment.getApplication()).addRecentSong(song);
        main = AppLauncher.launch().get();
        // The tap is made only once the activity has its media controller.
        waitUntil(() -> MediaControllerCompat.getMediaController(main) != null);
        androidx.recyclerview.widget.RecyclerView recent = main.findViewById(R.id.recent_list);
        recent.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.container).performClick();

        playUntil(() -> count("GET /media/removed.mp3") > 0);
        // The first 30 s leaves room for the one retry; the count taken afterwards is then
        // compared across a second 30 s.
        playFor(30000);
        int tries = count("GET /media/removed.mp3");
        playFor(30000);

        // No further fetch in the second window means the app gave up rather than retrying without
        // end.
        assertEquals(tries, count("GET /media/removed.mp3"));
    }

    /**
     * Ends on Robolectric's elapsed clock, not wall time.
     */
    private static void playFor(long millis) {
        long end = android.os.SystemClock.elapsedRealtime() + millis;
        playUntil(() -> android.os.SystemClock.elapsedRealtime() >= end);
    }

    private int count(String request) {
        int n = 0;
        for (String r : server.requests()) {
            if (r.equals(request)) n++;
        }
        return n;
    }
}
