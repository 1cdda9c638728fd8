// Stand-in for com.google.android.gms.ads.FullScreenContentCallback (play-services-ads 20.x): a
// plain stand-in with the members the app calls, not the Google Mobile Ads SDK.
package com.google.android.gms.ads;

/**
 * Events of a full-screen ad after show(); override what is needed.
 */
public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
