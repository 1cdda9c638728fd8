// Stand-in for com.google.android.gms.ads.AdLoadCallback (play-services-ads 20.x): a plain
// stand-in with the members the app calls, not the Google Mobile Ads SDK.
package com.google.android.gms.ads;

/**
 * Result of loading a full-screen ad: the ad, or the load error.
 */
public abstract class AdLoadCallback<AdT> {

    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
