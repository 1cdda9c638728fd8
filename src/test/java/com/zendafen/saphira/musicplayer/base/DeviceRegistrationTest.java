/*
 * Checks how the app registers the device's push token with the backend. Each test starts a fresh
 * stub server and the PlayServicesMessaging shadow supplies a fixed token. Assertions are made
 * against the server's recorded requests, which are strings of the form "METHOD path". One case
 * covers a guest, one a logged-in user launching twice, and one a token whose first upload reached
 * a server set down.
 */
package com.zendafen.saphira.musicplayer.base;

import static com.zendafen.saphira.musicplayer.TestBackend.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.zendafen.saphira.musicplayer.AppLauncher;
import com.zendafen.saphira.musicplayer.TestBackend;
import com.zendafen.saphira.musicplayer.models.entities.User;
import com.zendafen.saphira.musicplayer.utils.FCMHelper;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stub.server.StubServer;

/** S5: with the push token, a guest is registered, and a logged-in user's device is stored once per token. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesMessaging.class)
public class DeviceRegistrationTest {

    /**
     * Counts exact matches rather than checking presence, because these tests need to tell one
     * request apart from a repeated one.
     */
    private static long count(StubServer server, String call) {
        return server.requests().stream().filter(call::equals).count();
    }

    @Test
    public void guestIsRegisteredWithoutADevice() {
        StubServer server = TestBackend.start();
        AppLauncher.launch();
        // Waiting for the guest call first means the device call has had the same startup run in
        // which to appear before its absence is asserted.
        waitUntil(() -> server.requests().contains("POST /api/v2/users/guess"));
        assertFalse(server.requests().contains("POST /api/v2/users/device"));
    }

    @Test
    public void loggedInDeviceIsStoredOncePerToken() {
        StubServer server = TestBackend.start();
        SharedPrefHelper prefs = SharedPrefHelper.getInstance(RuntimeEnvironment.getApplication());
        // The session user is saved before launch, so startup takes the logged-in path with user
        // id 1.
        prefs.saveSessionUser(new Gson().fromJson("{\"id\":1,\"name\":\"Alice Moreau\",\"api_token\":\"token-user-1\"}", User.class));
        AppLauncher.launch();
        // Waits until the per-user token map holds the token under key "1", which is the app's
        // record that this token was stored for this user.
        waitUntil(() -> PlayServicesMessaging.TOKEN.equals(prefs.getUserDeviceTokenPairs().get("1")));
        assertTrue(server.requests().contains("POST /api/v2/users/device"));
        assertFalse(server.requests().contains("POST /api/v2/users/guess"));

        // The second launch uses the same token. Waiting for a second dashboard GET gives that
        // launch's startup time to run before the test checks that the device post count is still
        // 1.
        AppLauncher.launch();
        TestBackend.waitUntil(() -> count(server, "GET /api/v2/dashboard") >= 2);
        assertEquals(1, count(server, "POST /api/v2/users/device"));
    }

    @Test
    public void tokenTheServerFailedToStoreIsSentAgain() {
        StubServer server = TestBackend.start();
        AppLauncher.freshProcess();
        Context app = RuntimeEnvironment.getApplication();
        SharedPrefHelper.getInstance(app).saveSessionUser(new Gson().fromJson("{\"id\":1,\"name\":\"Alice Moreau\",\"api_token\":\"token-user-1\"}", User.class));
        // With the server set down, the first upload is still recorded as a request (count reaches
        // 1) but does not succeed.
        server.setDown(true);
        FCMHelper.storeNewToken("token-b", app);
        waitUntil(() -> count(server, "POST /api/v2/users/device") == 1);

        server.setDown(false);
        // The same token is stored again after the server is back. The count reaches 2 only if the
        // failed attempt was not recorded as stored; otherwise the wait times out after 20 s.
        FCMHelper.storeNewToken("token-b", app);
        waitUntil(() -> count(server, "POST /api/v2/users/device") == 2);
    }
}
