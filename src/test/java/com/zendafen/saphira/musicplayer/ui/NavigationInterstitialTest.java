/*
 * Robolectric tests of the interstitial that the dashboard menu buttons pass through. setUp
 * launches MainActivity and waits until the view model's interstitial LiveData holds an ad. Each
 * test then clicks a button, waits for the target screen, and reads the show count and last-shown
 * time from the app stats in SharedPrefHelper. The tests also check whether a PremiumDialog was
 * added. The second test moves the last-shown time back past the minimum period to bring a second
 * show.
 */
package com.zendafen.saphira.musicplayer.ui;

import static com.zendafen.saphira.musicplayer.TestBackend.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.zendafen.saphira.musicplayer.AppLauncher;
import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.TestBackend;
import com.zendafen.saphira.musicplayer.models.entities.AppStats;
import com.zendafen.saphira.musicplayer.ui.chart.ChartFragment;
import com.zendafen.saphira.musicplayer.ui.dashboard.DashboardFragment;
import com.zendafen.saphira.musicplayer.ui.dialog.PremiumDialog;
import com.zendafen.saphira.musicplayer.ui.radio.RadioFragment;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The navigation interstitial shows before a screen change, then the navigation goes on. */
@RunWith(RobolectricTestRunner.class)
public class NavigationInterstitialTest {
    private MainActivity main;
    private MainActivityViewModel viewModel;

    @Before
    public void setUp() {
        TestBackend.start();
        main = AppLauncher.launch().get();
        viewModel = new ViewModelProvider(main).get(MainActivityViewModel.class);
        // Each test's first click meets a loaded ad, since clicks only start once the LiveData
        // holds a value.
        waitUntil(() -> viewModel.getInterstitialAdMutableLiveData().getValue() != null);
    }

    private Fragment currentScreen() {
        Fragment host = main.getSupportFragmentManager().getPrimaryNavigationFragment();
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private PremiumDialog premiumDialog() {
        // Only the activity's top-level fragments are searched; a PremiumDialog added to a child
        // manager is not found, and null comes back.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PremiumDialog) return (PremiumDialog) fragment;
        }
        return null;
    }

    private AppStats stats() {
        return SharedPrefHelper.getInstance(main).getAppStats();
    }

    /** Clicks a dashboard menu button and waits for the screen it opens. */
    private void go(int button, Class<? extends Fragment> screen) {
        main.findViewById(button).performClick();
        // The screen may open only after the interstitial, so the wait is on the current screen's
        // type and not on the click.
        waitUntil(() -> screen.isInstance(currentScreen()));
    }

    @Test
    public void interstitialShowsThenNavigatesAndOffersPremium() {
        go(R.id.go_to_chart, ChartFragment.class);

        // One show counted and a set time show the first navigation went through the interstitial.
        assertEquals(1, stats().getNumberOfInterstitialShow());
        assertTrue(stats().getLastTimeInterstitialShow() > 0);
        // The first interstitial ever shown meets any rate.
        assertTrue(premiumDialog() != null && premiumDialog().isAdded());
    }

    @Test
    public void withinMinPeriodNavigatesAtOnceAndPremiumFollowsRate() {
        go(R.id.go_to_chart, ChartFragment.class);
        // Dismissing and then idling the main looper lets the dialog's removal run before the back
        // press.
        premiumDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        main.onBackPressed();
        waitUntil(() -> currentScreen() instanceof DashboardFragment);
        // Back on the dashboard, the test waits for an ad in the LiveData again, so the next click
        // meets a loaded one.
        waitUntil(() -> viewModel.getInterstitialAdMutableLiveData().getValue() != null);

        // Within interstitial_ad_min_period (150 s) the reloaded ad is kept and the screen opens at once.
        long shownAt = stats().getLastTimeInterstitialShow();
        // The unchanged count and time show that no second interstitial was counted within the
        // period.
        go(R.id.go_to_radio, RadioFragment.class);
        assertEquals(1, stats().getNumberOfInterstitialShow());
        assertEquals(shownAt, stats().getLastTimeInterstitialShow());

        // After the period it shows again; the second of a rate of 5 brings no premium dialog.
        main.onBackPressed();
        waitUntil(() -> currentScreen() instanceof DashboardFragment);
        AppStats appStats = stats();
        // 151000 ms back puts the last show 1 s past the 150 s period, so the next click raises
        // the count to 2.
        appStats.setLastTimeInterstitialShow(System.currentTimeMillis() - 151000);
        SharedPrefHelper.getInstance(main).saveAppStats(appStats);
        go(R.id.go_to_chart, ChartFragment.class);
        assertEquals(2, stats().getNumberOfInterstitialShow());
        assertNull(premiumDialog());
    }
}
