/*
 * Robolectric tests that launch MainActivity with a view intent carrying Firebase Dynamic Link
 * data, built by openedFromLink. They then check the screen opened and the requests the server
 * recorded. A playlists link leads to PlaylistFragment and a request for that playlist, while a
 * users link stays on the dashboard with no playlist request.
 */
package com.zendafen.saphira.musicplayer.ui;

import static com.zendafen.saphira.musicplayer.MusicUi.texts;
import static com.zendafen.saphira.musicplayer.MusicUi.waitForRows;
import static com.zendafen.saphira.musicplayer.MusicUi.waitForScreen;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.firebase.dynamiclinks.internal.DynamicLinkData;
import com.zendafen.saphira.musicplayer.AppLauncher;
import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.TestBackend;
import com.zendafen.saphira.musicplayer.ui.dashboard.DashboardFragment;
import com.zendafen.saphira.musicplayer.ui.playlist.PlaylistFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;

/**
 * The app opened from a playlist link. Google Play services hands the resolved link to the app
 * as the intent extra Firebase Dynamic Links reads; the tests put it there.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistLinkTest {

    private static Intent openedFromLink(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // The same URL fills each link argument, so whichever one the app reads carries the path
        // under test; the current time and an empty bundle fill the rest.
        DynamicLinkData data = new DynamicLinkData(link, link, 0, System.currentTimeMillis(), new Bundle(), Uri.parse(link));
        // The key must match the one the library looks up; data under another key would leave the
        // app with no link to resolve.
        SafeParcelableSerializer.serializeToIntentExtra(data, intent, "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA");
        return intent;
    }

    @Test
    public void playlistLinkOpensThatPlaylist() {
        StubServer server = TestBackend.start();
        MainActivity main = AppLauncher.launch(openedFromLink("https://app.example/playlists/3")).get();

        PlaylistFragment playlist = waitForScreen(main, PlaylistFragment.class);
        // waitForRows waits on the playlist list with 3 rows before the titles are read.
        assertTrue(texts(waitForRows(playlist.getView(), R.id.playlist, 3)).contains("City of Glass"));
        assertTrue(server.requests().contains("GET /api/v2/playlists/3"));
    }

    @Test
    public void otherLinkStaysOnTheDashboard() {
        StubServer server = TestBackend.start();
        MainActivity main = AppLauncher.launch(openedFromLink("https://app.example/users/3")).get();

        waitForScreen(main, DashboardFragment.class);
        // Waiting for the dashboard request first gives any wrong playlist request time to be
        // recorded before the check below.
        TestBackend.waitUntil(() -> server.requests().contains("GET /api/v2/dashboard"));
        assertFalse(server.requests().stream().anyMatch(r -> r.startsWith("GET /api/v2/playlists/")));
    }
}
