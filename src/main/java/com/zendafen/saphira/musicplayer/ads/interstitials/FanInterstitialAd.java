/*
 * Loads a Facebook ads SDK interstitial for the resolved unit id and translates the SDK's listener
 * calls into the app's InterstitialAdListener. Each loadAd call replaces the stored ad, and show
 * displays it only once the SDK reports it as loaded.
 */
package com.zendafen.saphira.musicplayer.ads.interstitials;

import android.app.Activity;
import android.content.Context;

import com.zendafen.saphira.musicplayer.ads.AdUnitResolverInterface;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;

public class FanInterstitialAd extends BaseInterstitialAd implements
        InterfaceInterstitialAd {
    private InterstitialAd interstitialAd;

    public FanInterstitialAd(
            AdUnitResolverInterface resolver) {
        super(resolver);
    }

    @Override
    public void loadAd(Context context, InterstitialAdListener interstitialAdListener) {
        // instantiate the Interstitial Ad
        interstitialAd = new InterstitialAd(context, getAdUnitId());
        // listeners for the Interstitial Ad
        final com.facebook.ads.InterstitialAdListener fanAdListener = new com.facebook.ads.InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                interstitialAdListener.onInterstitialDisplayed();
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                interstitialAdListener.onInterstitialDismissed();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Only the SDK's message text is passed on as onFailedToLoad; unlike the AdMob
                // implementation, no error code is appended.
                interstitialAdListener.onFailedToLoad(adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                interstitialAdListener.onAdLoaded();
            }

            // Clicks and impressions are received but not forwarded, because the app listener has
            // no matching callbacks.
            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };
        interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(fanAdListener).build());
    }
    @Override
    public void show(Activity activity) {
        // loadAd must have run first, because show reads the instance it created; until the SDK
        // finishes loading, the call does nothing.
        if(interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }
}
