package com.zendafen.saphira.musicplayer;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zendafen.saphira.musicplayer.network.APIUtil;
import com.zendafen.saphira.musicplayer.utils.Helper;

import java.util.function.BooleanSupplier;

import stub.server.StubServer;

/**
 * The stand-in backend for the tests: a fresh one for each test, with the app's service URLs pointed at it
 * (APIUtil's and the socket's, as the start command does), and a way to wait for results that background
 * threads post to the main looper.
 */
public final class TestBackend {
    private static StubServer server;

    private TestBackend() {
    }

    public static synchronized StubServer start() {
        if (server != null) {
            server.stop();
        }
        server = StubServer.start();
        APIUtil.MUSIC_URL = server.musicUrl();
        APIUtil.CHAT_URL = server.chatUrl();
        APIUtil.SOUND_CLOUD_URL = server.soundCloudUrl();
        Helper.SOCKET_URL = server.socketUrl();
        return server;
    }

    /** Runs the main looper until the condition holds, for at most 20 s. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
