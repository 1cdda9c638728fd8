/*
 * Runs once per process before any activity starts. It sets a VM policy with no checks enabled and
 * creates the billing source for one in-app product with no subscription products. It then starts
 * Firebase Analytics and the Google Mobile Ads and Audience Network SDKs. Last, it launches two
 * background tasks that load filter and search-suggestion data.
 */
package com.zendafen.saphira.musicplayer.base;

import android.os.StrictMode;

import androidx.multidex.MultiDexApplication;

import com.zendafen.saphira.musicplayer.ads.AppOpen.AppOpenAdManager;
import com.zendafen.saphira.musicplayer.asyncTasks.LoadFilter;
import com.zendafen.saphira.musicplayer.asyncTasks.LoadSuggestSearch;
import com.zendafen.saphira.musicplayer.billing.BillingDataSource;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

public class MyApplication extends MultiDexApplication {

    /**
     * Public, so other code can reach the ad manager and the billing source through the
     * application object, which lives as long as the process.
     */
    public AppOpenAdManager appOpenAdManager;
    public BillingDataSource billingDataSource;

    @Override
    public void onCreate() {
        super.onCreate();

        // Strict Mode
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .build());

        // Billing
        String[] inAppProduct = {"anime_adfree_1"};
        String[] subProduct = null;
        String[] autoSubProduct = null;
        billingDataSource = BillingDataSource.getInstance(MyApplication.this, inAppProduct, subProduct, autoSubProduct);

        FirebaseAnalytics.getInstance(this);

        // Ads
        appOpenAdManager = new AppOpenAdManager();
        MobileAds.initialize(this, initializationStatus -> {
        });
        AudienceNetworkAds.initialize(this);

        new LoadFilter(MyApplication.this).execute();
        new LoadSuggestSearch(MyApplication.this).execute();
    }
}
