/*
 * Loads a Facebook ads SDK native banner for the resolved unit id and stores the ad object in
 * nativeAd at once, before it has loaded. The SDK listener logs every event under the "mylog" tag
 * but forwards only load success and errors to the app's NativeAdListener; clicks, impressions and
 * media downloads are only logged.
 */
package com.zendafen.saphira.musicplayer.ads.nativead;

import android.content.Context;
import android.util.Log;

import com.zendafen.saphira.musicplayer.ads.AdUnitResolverInterface;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeBannerAd;

public class FanBannerNativeAd extends BaseNativeAd {

    public FanBannerNativeAd(AdUnitResolverInterface resolver) {
        super(resolver);
    }

    @Override
    public void loadAd(Context context, InterfaceNativeAd.NativeAdListener nativeAdListener) {
        // instantiate the native banner ad
        nativeAd = new NativeBannerAd(context, adUnitResolver.get());
        // listeners for the Native Ad
        final com.facebook.ads.NativeAdListener fanAdListener = new com.facebook.ads.NativeAdListener(){
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("mylog", "Native ad failed to load: " + adError.getErrorMessage());
                // Only the SDK's message text is passed on, so the listener receives no error
                // code.
                nativeAdListener.onFailedToLoad(adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Native ad is loaded and ready to be displayed
                Log.d("mylog", "Native ad is loaded and ready to be displayed!");
                // Because nativeAd was assigned before loading began, inflate(View) already sees
                // this ad when onAdLoaded arrives.
                nativeAdListener.onAdLoaded();
            }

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
        // The base field is typed Object, so a cast is needed to reach the SDK's load API; it
        // holds because nativeAd was assigned a NativeBannerAd earlier in this call.
        NativeBannerAd nativeBannerAd = (NativeBannerAd) nativeAd;
        nativeBannerAd.loadAd(nativeBannerAd.buildLoadAdConfig().withAdListener(fanAdListener).build());
    }
}
