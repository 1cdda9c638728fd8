package com.zendafen.saphira.musicplayer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zendafen.saphira.musicplayer.AppLauncher;
import com.zendafen.saphira.musicplayer.TestBackend;
import com.zendafen.saphira.musicplayer.models.entities.AppStats;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import stub.server.StubServer;

/** The app-open ad shows when the main window returns to the foreground, outside blacklisted screens and its period. */
@RunWith(RobolectricTestRunner.class)
public class AppOpenAdTest {

    /** Sends the main window to the background and back, and returns when the last app-open ad was dismissed. */
    private static long backAndForth(ActivityController<MainActivity> controller) {
        controller.pause().stop();
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        return stats().getLastTimeAppOpenAdDismissed();
    }

    private static AppStats stats() {
        return SharedPrefHelper.getInstance(RuntimeEnvironment.getApplication()).getAppStats();
    }

    @Test
    public void showsOnReturnButNotWithinMinPeriod() {
        TestBackend.start();
        ActivityController<MainActivity> controller = AppLauncher.launch();
        // The first start only loads the ad.
        assertEquals(0, stats().getLastTimeAppOpenAdDismissed());

        long start = System.currentTimeMillis();
        long dismissed = backAndForth(controller);
        assertTrue(dismissed >= start);

        // app_open_ad_min_period is 30 s: a return right after shows nothing.
        assertEquals(dismissed, backAndForth(controller));

        AppStats appStats = stats();
        appStats.setLastTimeAppOpenAdDismissed(System.currentTimeMillis() - 31000);
        SharedPrefHelper.getInstance(RuntimeEnvironment.getApplication()).saveAppStats(appStats);
        assertTrue(backAndForth(controller) >= start);
    }

    @Test
    public void blacklistedScreenGetsNoAd() {
        StubServer server = TestBackend.start();
        server.setConfig("ad_open_blacklist", Arrays.asList("SplashActivity", "DashboardFragment"));
        ActivityController<MainActivity> controller = AppLauncher.launch();

        assertEquals(0, backAndForth(controller));
    }
}
