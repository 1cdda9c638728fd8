/*
 * Loads a full Facebook ads SDK native ad for the resolved unit id, storing the ad object in
 * nativeAd before loading starts, so each call replaces the previous ad. SDK events are logged
 * under "mylog", and only load success and errors reach the app's NativeAdListener, with errors
 * reduced to their message text.
 */
package com.zendafen.saphira.musicplayer.ads.nativead;

import android.content.Context;
import android.util.Log;

import com.zendafen.saphira.musicplayer.ads.AdUnitResolverInterface;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;

public class FanNativeAd extends BaseNativeAd {

    public FanNativeAd(AdUnitResolverInterface resolver) {
        super(resolver);
    }

    @Override
    public void loadAd(Context context, InterfaceNativeAd.NativeAdListener nativeAdListener) {
        // instantiate the native ad
        nativeAd = new NativeAd(context, adUnitResolver.get());
        // listeners for the Native Ad
        final com.facebook.ads.NativeAdListener fanAdListener = new com.facebook.ads.NativeAdListener(){
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("mylog", "Native ad failed to load: " + adError.getErrorMessage());
                nativeAdListener.onFailedToLoad(adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Native ad is loaded and ready to be displayed
                Log.d("mylog", "Native ad is loaded and ready to be displayed!");
                // The stored ad is the same instance that was assigned before the load, so
                // inflate(View) can run from this callback.
                nativeAdListener.onAdLoaded();
            }

            // Click, impression and media events have no counterpart on NativeAdListener, so they
            // are only logged.
            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
                Log.d("mylog", "Native ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
                Log.d("mylog", "Native ad impression logged!");
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
                Log.e("mylog", "Native ad finished downloading all assets.");
            }
        };
        // The cast holds because nativeAd was assigned a NativeAd earlier in this call; the base
        // field is typed Object.
        NativeAd fanNativeAd = (NativeAd) nativeAd;
        fanNativeAd.loadAd(fanNativeAd.buildLoadAdConfig().withAdListener(fanAdListener).build());
    }
}
