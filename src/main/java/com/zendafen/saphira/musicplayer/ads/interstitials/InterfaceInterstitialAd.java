/*
 * Common contract for interstitial providers: the caller loads with a listener, waits for
 * onAdLoaded and then calls show from an Activity, while the listener receives load, failure,
 * display and dismiss events.
 */
package com.zendafen.saphira.musicplayer.ads.interstitials;

import android.app.Activity;
import android.content.Context;

public interface InterfaceInterstitialAd {
    public void loadAd(Context context, InterstitialAdListener interstitialAdListener);
    public void show(Activity activity);
    public interface InterstitialAdListener {
        void onAdLoaded();
        void onFailedToLoad(String message);
        void onInterstitialDismissed();
        void onInterstitialDisplayed();
    }
}
