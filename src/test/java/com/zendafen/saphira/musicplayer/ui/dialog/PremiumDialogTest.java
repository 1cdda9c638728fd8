/*
 * Tests the ad-free purchase against the app-wide BillingDataSource held by MyApplication. The
 * first test taps buy in PremiumDialog; since billing answers with a non-OK code, no premium POST
 * is made, the standard stays HELL and the banner stays shown. The second test drives the data
 * source directly: an OK purchase update posts premium, and setting the purchased LiveData to true
 * stores HEAVEN, shows a toast and hides the no_ads button. A freshly built activity then has no
 * banner and no interstitial, and tearDown restores the unpaid state for the next test.
 */
package com.zendafen.saphira.musicplayer.ui.dialog;

import static com.zendafen.saphira.musicplayer.TestBackend.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.google.android.gms.ads.AdView;
import com.zendafen.saphira.musicplayer.AppLauncher;
import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.TestBackend;
import com.zendafen.saphira.musicplayer.base.MyApplication;
import com.zendafen.saphira.musicplayer.billing.BillingDataSource;
import com.zendafen.saphira.musicplayer.interfaces.Standard;
import com.zendafen.saphira.musicplayer.ui.MainActivity;
import com.zendafen.saphira.musicplayer.ui.MainActivityViewModel;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.view.ViewGroup;

import stub.server.StubServer;

/**
 * A6: billing answers unpaid here, so the purchase from the premium dialog leaves the ads; only the
 * test's own billing answer (OK, then the purchased state) marks premium on the server and hides the ads.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumDialogTest {
    private static final String PREMIUM_POST = "POST /api/v2/users/premium";
    private StubServer server;
    private BillingDataSource billing;

    @Before
    public void setUp() {
        server = TestBackend.start();
        // The instance the running app observes, so values set on it here reach the activity's
        // observers.
        billing = ((MyApplication) RuntimeEnvironment.getApplication()).billingDataSource;
    }

    /** The data source lives for the process: put back the unpaid state the store gives here. */
    @After
    public void tearDown() {
        purchased().setValue(false);
        // The response code is reset too, otherwise the OK left by the second test would carry
        // into the next one.
        billing.getBillingResponseCode().setValue(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED);
    }

    private MutableLiveData<Boolean> purchased() {
        // The cast relies on isPurchased handing back its MutableLiveData for the SKU; setting it
        // imitates the store reporting the purchase.
        return (MutableLiveData<Boolean>) billing.isPurchased(PremiumDialog.SKU_AD_FREE);
    }

    /**
     * True only when the ad container is visible and its banner slot's first child is an AdView.
     */
    private static boolean bannerShown(MainActivity main) {
        ViewGroup banner = main.findViewById(R.id.banner_ad);
        return main.findViewById(R.id.ad_container).getVisibility() == View.VISIBLE
                && banner.getChildCount() > 0 && banner.getChildAt(0) instanceof AdView;
    }

    private static PremiumDialog premiumDialog(MainActivity main) {
        // PremiumDialog is shown from the activity's own fragment manager, so its top-level
        // fragments are searched and the first match is returned.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PremiumDialog) return (PremiumDialog) fragment;
        }
        return null;
    }

    @Test
    public void purchaseIsAnsweredUnpaidAndAdsStay() {
        MainActivity main = AppLauncher.launch().get();
        waitUntil(() -> bannerShown(main));

        main.findViewById(R.id.no_ads).performClick();
        waitUntil(() -> premiumDialog(main) != null && premiumDialog(main).getView() != null);
        premiumDialog(main).getView().findViewById(R.id.buy).performClick();
        // Waits for any billing answer, then idles the main looper so the observers of that answer
        // run before the assertions.
        waitUntil(() -> billing.getBillingResponseCode().getValue() != null);
        shadowOf(Looper.getMainLooper()).idle();

        // Any non-OK code counts as unpaid here, and with it no premium POST, standard or button
        // change may follow.
        assertNotEquals(BillingClient.BillingResponseCode.OK, (int) billing.getBillingResponseCode().getValue());
        assertFalse(server.requests().contains(PREMIUM_POST));
        assertEquals(Standard.HELL.getValue(), SharedPrefHelper.getInstance(main).getAppStats().getStandard());
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_ads).getVisibility());
        assertTrue(bannerShown(main));
    }

    @Test
    public void billingOkMarksPremiumAndPurchaseHidesAds() {
        ActivityController<MainActivity> controller = AppLauncher.launch();
        MainActivity main = controller.get();

        // An OK result with a null purchase list is enough here to make the app send the premium
        // POST that is awaited next.
        billing.onPurchasesUpdated(BillingResult.newBuilder()
                .setResponseCode(BillingClient.BillingResponseCode.OK).build(), null);
        waitUntil(() -> server.requests().contains(PREMIUM_POST));

        // The premium POST alone does not change the stored standard; this purchased value is what
        // leads to HEAVEN, the toast and the hidden button once the looper idles.
        purchased().setValue(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Standard.HEAVEN.getValue(), SharedPrefHelper.getInstance(main).getAppStats().getStandard());
        assertEquals(main.getString(R.string.purchased_premium), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.findViewById(R.id.no_ads).getVisibility());

        // Opened again, the main window has no banner and loads no navigation interstitial.
        controller.pause().stop().destroy();
        // The activity is rebuilt from scratch after the old one is destroyed, so it reads the
        // stored HEAVEN standard on start.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, again.findViewById(R.id.ad_container).getVisibility());
        // A null interstitial value in the new activity's view model means no navigation
        // interstitial was loaded.
        assertNull(new ViewModelProvider(again).get(MainActivityViewModel.class)
                .getInterstitialAdMutableLiveData().getValue());
    }
}
