/*
 * Robolectric tests that run SplashActivity through to MainActivity with chosen app stats. They
 * read back the last interstitial time to tell whether the splash showed one. setUp runs one
 * splash first so the backend config is stored. openWith then sets three opens and a zero
 * last-shown time, applies the test's change, saves the stats, runs the splash and returns the
 * stored time.
 */
package com.zendafen.saphira.musicplayer.ui;

import static com.zendafen.saphira.musicplayer.TestBackend.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zendafen.saphira.musicplayer.TestBackend;
import com.zendafen.saphira.musicplayer.interfaces.Standard;
import com.zendafen.saphira.musicplayer.models.entities.AppStats;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Consumer;

/** The splash interstitial shows only for a free user's later open, 150 s after the last one, not from a notification. */
@RunWith(RobolectricTestRunner.class)
public class SplashInterstitialTest {
    private SharedPrefHelper prefs;

    @Before
    public void setUp() {
        TestBackend.start();
        // The helper is taken from the application rather than from a splash, so it outlives each
        // activity built below.
        prefs = SharedPrefHelper.getInstance(RuntimeEnvironment.getApplication());
        // A first splash stores the backend config, as on the first open.
        runSplash(new Intent(Intent.ACTION_MAIN));
    }

    /** Sets the stats, runs the splash to MainActivity, and returns the time of the last interstitial shown. */
    private long openWith(Consumer<AppStats> stats, Intent intent) {
        AppStats appStats = prefs.getAppStats();
        // Three opens makes this a later open; a test passing setNumberOfAppOpen(1) overrides it
        // to get a first open.
        appStats.setNumberOfAppOpen(3);
        // Zero means no show yet, so a zero result means the splash showed none.
        appStats.setLastTimeInterstitialShow(0);
        stats.accept(appStats);
        prefs.saveAppStats(appStats);
        runSplash(intent);
        return prefs.getAppStats().getLastTimeInterstitialShow();
    }

    private void runSplash(Intent intent) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterOpenShowsInterstitialThenOpensMain() {
        long before = System.currentTimeMillis();
        // before is read ahead of the run, so a stored time at or past it can only come from a
        // show in this splash.
        assertTrue(openWith(s -> { }, new Intent(Intent.ACTION_MAIN)) >= before);
    }

    @Test
    public void noInterstitialForPremiumFirstOpenRecentAdOrNotification() {
        Intent main = new Intent(Intent.ACTION_MAIN);
        assertEquals(0, openWith(s -> s.setStandard(Standard.HEAVEN.getValue()), main));
        assertEquals(0, openWith(s -> s.setNumberOfAppOpen(1), main));
        // 100000 ms ago lies within the 150 s period, so the time comes back unchanged.
        long recent = System.currentTimeMillis() - 100000;
        assertEquals(recent, openWith(s -> s.setLastTimeInterstitialShow(recent), main));
        // This extra is what makes the intent count as opened from a notification in this test.
        Intent fromNotification = new Intent(Intent.ACTION_MAIN).putExtra("google.original_priority", "high");
        assertEquals(0, openWith(s -> { }, fromNotification));
    }
}
