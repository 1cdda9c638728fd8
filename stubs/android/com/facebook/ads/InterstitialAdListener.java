// Stand-in for com.facebook.ads.InterstitialAdListener (audience-network-sdk 5.8.0): a plain
// stand-in for the Audience Network SDK, not the SDK.
package com.facebook.ads;

/**
 * Events of an interstitial: those of its load, then displayed and dismissed after show().
 */
public interface InterstitialAdListener extends AdListener {

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
