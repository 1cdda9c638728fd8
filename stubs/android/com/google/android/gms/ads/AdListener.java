// Stand-in for com.google.android.gms.ads.AdListener (play-services-ads 20.x): a plain stand-in
// with the members the app calls, not the Google Mobile Ads SDK.
package com.google.android.gms.ads;

/**
 * Ad events of an AdLoader; override what is needed.
 */
public abstract class AdListener {

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
