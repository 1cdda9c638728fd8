/*
 * Requests a Google Mobile Ads interstitial for the resolved unit id and forwards its load,
 * display and dismiss events to the app's InterstitialAdListener. The ad is stored only inside the
 * load callback, and show does nothing until that has happened. A failure to show reaches the
 * listener through onFailedToLoad, in the same "message:code" text as a load failure.
 */
package com.zendafen.saphira.musicplayer.ads.interstitials;

import android.app.Activity;
import android.content.Context;

import com.zendafen.saphira.musicplayer.ads.AdUnitResolverInterface;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class AdmobInterstitialAd extends BaseInterstitialAd implements
        InterfaceInterstitialAd {

    /**
     * Set asynchronously by the load callback and left null until a load succeeds; show relies on
     * that null check.
     */
    private InterstitialAd interstitialAd;

    public AdmobInterstitialAd(AdUnitResolverInterface resolver) {
        super(resolver);
    }

    @Override
    public void loadAd(Context context, InterstitialAdListener interstitialAdListener) {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(
                context,
                adUnitResolver.get(),
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        // The interstitialAd reference will be null until
                        // an ad is loaded.
                        interstitialAd = ad;
                        interstitialAdListener.onAdLoaded();
                        // Attached as soon as the ad arrives, so events from any later show call
                        // reach the app listener.
                        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // A show failure is reported as onFailedToLoad; for example,
                                // message "Ad failed" with code 3 becomes the string "Ad
                                // failed:3".
                                interstitialAdListener.onFailedToLoad(adError.getMessage()+":"+adError.getCode());
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                interstitialAdListener.onInterstitialDismissed();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                interstitialAdListener.onInterstitialDisplayed();
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error
                        interstitialAdListener.onFailedToLoad(loadAdError.getMessage()+":"+loadAdError.getCode());
                    }
                });
    }

    @Override
    public void show(Activity activity) {
        // Calling show before the ad has loaded, or after a failed load, does nothing and triggers
        // no listener callback.
        if (interstitialAd != null) {
            interstitialAd.show(activity);
        }
    }
}
