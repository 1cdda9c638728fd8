package com.zendafen.saphira.musicplayer.service;

import static com.zendafen.saphira.musicplayer.AppLauncher.playUntil;
import static com.zendafen.saphira.musicplayer.TestBackend.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.recyclerview.widget.RecyclerView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.zendafen.saphira.musicplayer.AppLauncher;
import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.TestBackend;
import com.zendafen.saphira.musicplayer.service.contentcatalogs.MusicLibrary;
import com.zendafen.saphira.musicplayer.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;

/** P1, P2: a list played from a screen reaches the service, which plays it through ExoPlayer. */
@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {

    @org.junit.Before
    public void log() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
    }

    @Test
    public void playingRecentSongPlaysItAndCountsThePlay() {
        StubServer server = TestBackend.start();
        MainActivity main = AppLauncher.launchWithRecentSongs(server, "1001", "1002").get();

        RecyclerView recent = main.findViewById(R.id.recent_list);
        recent.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.container).performClick();

        MediaControllerCompat controller = MediaControllerCompat.getMediaController(main);
        System.out.println("DBG controller=" + controller + " reqs=" + server.requests());
        controller.registerCallback(new MediaControllerCompat.Callback() {
            @Override public void onPlaybackStateChanged(PlaybackStateCompat state) { System.out.println("DBG state " + state + " at " + android.os.SystemClock.elapsedRealtime()); }
            @Override public void onMetadataChanged(MediaMetadataCompat m) { System.out.println("DBG md " + m.getDescription().getMediaId() + " at " + android.os.SystemClock.elapsedRealtime()); }
        });
        try { playUntil(() -> AppLauncher.positionOf(controller) > 500); } catch (AssertionError e) {
            System.out.println("DBG state=" + (controller == null ? null : controller.getPlaybackState()) + " md=" + (controller == null ? null : controller.getMetadata()) + " reqs=" + server.requests());
            throw e;
        }
        playUntil(() -> AppLauncher.positionOf(controller) > 500);
        MediaMetadataCompat metadata = controller.getMetadata();
        assertEquals("1002", metadata.getDescription().getMediaId());
        assertEquals("Night Drive", metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        assertEquals(PlaybackStateCompat.STATE_PLAYING, controller.getPlaybackState().getState());
        assertEquals(1, MusicLibrary.getQueueIndex(main));
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, main.getSlidingPaneLayout().getPanelState());
        waitUntil(() -> server.requests().contains("PUT /api/v2/songs/1002/play"));
    }
}
