/*
 * Runs the same Google Mobile Ads native load as the plain native variant, with top-right
 * AdChoices and default video options, but the request also carries Facebook mediation extras that
 * ask for the native banner format. When the ad arrives it is stored in nativeAd before onAdLoaded
 * fires, and failures reach the listener as the error's toString text.
 */
package com.zendafen.saphira.musicplayer.ads.nativead;

import android.content.Context;
import android.os.Bundle;

import com.zendafen.saphira.musicplayer.ads.AdUnitResolverInterface;
import com.google.ads.mediation.facebook.FacebookAdapter;
import com.google.ads.mediation.facebook.FacebookExtras;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdmobNativeBannerAd extends BaseNativeAd {

    public AdmobNativeBannerAd(AdUnitResolverInterface resolver) {
        super(resolver);
    }

    @Override
    public void loadAd(Context context, InterfaceNativeAd.NativeAdListener nativeAdListener) {
        AdLoader.Builder builder = new AdLoader.Builder(context, adUnitResolver.get());
        VideoOptions videoOptions = new VideoOptions.Builder()
                .build();
        AdLoader adLoader = builder.forNativeAd(
                new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd ad) {
                        // As in the plain native loader, storing the ad before notifying lets
                        // inflate(View) use it from inside onAdLoaded.
                        nativeAd = ad;
                        nativeAdListener.onAdLoaded();
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        nativeAdListener.onFailedToLoad(loadAdError.toString());
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                    .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                    .setVideoOptions(videoOptions)
                        .build())
                .build();
        // The bundle is keyed to FacebookAdapter, so it goes only to that mediation adapter;
        // setNativeBanner(true) asks it for the native banner format.
        Bundle extras = new FacebookExtras()
                .setNativeBanner(true)
                .build();
        adLoader.loadAd(new AdRequest.Builder()
                .addNetworkExtrasBundle(FacebookAdapter.class, extras)
                .build());
    }
}
