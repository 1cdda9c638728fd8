/*
 * Launches the app against the test backend, waits until the home banner holds an AdView, then
 * goes to the chart screen and back. It then checks that the same view object now sits inside a
 * newly inflated container. Before navigating, the saved interstitial timestamp lets the round
 * trip return straight to the dashboard. The two helpers read the banner as the first child of the
 * banner_ad container, and the screen as the primary navigation fragment of the nav host's child
 * manager.
 */
package com.zendafen.saphira.musicplayer.ui.dashboard;

import static com.zendafen.saphira.musicplayer.TestBackend.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdView;
import com.zendafen.saphira.musicplayer.AppLauncher;
import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.TestBackend;
import com.zendafen.saphira.musicplayer.models.entities.AppStats;
import com.zendafen.saphira.musicplayer.ui.MainActivity;
import com.zendafen.saphira.musicplayer.ui.chart.ChartFragment;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A5: the home banner loads once and its view is reused from BannerAdHelper's cache when the screen comes back. */
@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {

    /**
     * Yields null both when the container is not in the layout and when it has no child yet, so
     * waitUntil can poll it before the ad is attached.
     */
    private static View banner(MainActivity main) {
        ViewGroup container = main.findViewById(R.id.banner_ad);
        return container == null || container.getChildCount() == 0 ? null : container.getChildAt(0);
    }

    /**
     * The activity's primary navigation fragment is taken as the nav host; if none were set, host
     * would be null and the next call would throw.
     */
    private static Fragment currentScreen(MainActivity main) {
        Fragment host = main.getSupportFragmentManager().getPrimaryNavigationFragment();
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    @Test
    public void homeBannerIsReusedWhenDashboardReturns() {
        TestBackend.start();
        MainActivity main = AppLauncher.launch().get();
        waitUntil(() -> banner(main) instanceof AdView);
        View first = banner(main);
        View firstContainer = main.findViewById(R.id.banner_ad);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ad_container).getVisibility());

        // An interstitial just shown keeps the navigation free of ads.
        AppStats appStats = SharedPrefHelper.getInstance(main).getAppStats();
        // The stats object is read, changed and written back whole, so the new time is what the
        // app finds on its next check.
        appStats.setLastTimeInterstitialShow(System.currentTimeMillis());
        SharedPrefHelper.getInstance(main).saveAppStats(appStats);
        main.findViewById(R.id.go_to_chart).performClick();
        waitUntil(() -> currentScreen(main) instanceof ChartFragment);
        main.onBackPressed();
        waitUntil(() -> currentScreen(main) instanceof DashboardFragment && banner(main) != null);

        // A different container proves the dashboard view was rebuilt, and the same child inside
        // it proves the AdView was moved into it rather than loaded again.
        assertNotSame(firstContainer, main.findViewById(R.id.banner_ad));
        assertSame(first, banner(main));
        assertTrue(first.getParent() == main.findViewById(R.id.banner_ad));
    }
}
