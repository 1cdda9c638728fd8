/*
 * Robolectric tests of SplashActivity with the server from TestBackend.start(). On success it
 * stores the backend config and the remote config in SharedPrefHelper and starts MainActivity.
 * With versions_maintain set, or with the server down, it shows a dialog and starts nothing. In
 * the down case, the dialog's positive button loads again once the server is back.
 */
package com.zendafen.saphira.musicplayer.ui;

import static com.zendafen.saphira.musicplayer.TestBackend.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.zendafen.saphira.musicplayer.TestBackend;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.server.StubServer;

/** The splash loads the backend config and the remote config, then opens the main window. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = TestBackend.start();
    }

    @Test
    public void storesBothConfigsAndOpensMain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below can
        // still take it.
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);

        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        SharedPrefHelper prefs = SharedPrefHelper.getInstance(splash);
        // Each value is one the server serves, so each shows its config reached SharedPrefHelper.
        assertEquals("5e1c7a90-3b42-4d18-9f06-21a8c4d37e15", prefs.getConfig().getGlobalChat());
        assertEquals("stub-music-app-token", prefs.getFirebaseRemoteConfig().getMusicToken());
        assertTrue(server.requests().contains("GET /api/v2/configs"));
    }

    @Test
    public void maintainedVersionShowsDialogAndStays() {
        server.setConfig("versions_maintain", "37,38");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Null means the splash started no activity while the dialog was up.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void failedConfigShowsRetryThatLoadsAgain() {
        server.setDown(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertNull(shadowOf(splash).getNextStartedActivity());

        // The server comes back before the click, so the retried load can succeed.
        server.setDown(false);
        // The latest dialog is the failure one, and its positive button is taken as the retry.
        Dialog retry = ShadowDialog.getLatestDialog();
        ((AlertDialog) retry).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertNotNull(SharedPrefHelper.getInstance(splash).getConfig());
    }
}
