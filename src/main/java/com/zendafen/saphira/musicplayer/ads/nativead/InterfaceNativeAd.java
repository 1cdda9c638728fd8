/*
 * Common contract for native-ad providers: set an inflater, call loadAd, and after onAdLoaded call
 * inflate to fill a view with the stored ad, or pass a different ad to bind that one instead.
 */
package com.zendafen.saphira.musicplayer.ads.nativead;

import android.content.Context;
import android.view.View;

import com.zendafen.saphira.musicplayer.ads.nativead.inflater.InterfaceInflater;

public interface InterfaceNativeAd {
    public void loadAd(Context context, InterfaceNativeAd.NativeAdListener nativeAdListener);
    public void inflate(View adView);
    /**
     * Passes ad to the inflater in place of the stored ad.
     */
    public void inflate(View adView, Object ad);
    public void setInflater(InterfaceInflater inflater);
    public interface NativeAdListener {
        void onAdLoaded();
        void onFailedToLoad(String message);
    }
}
