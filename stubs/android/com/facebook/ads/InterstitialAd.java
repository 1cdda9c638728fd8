// Stand-in for com.facebook.ads.InterstitialAd (audience-network-sdk 5.8.0): a plain stand-in for
// the Audience Network SDK with the members the app calls, not the SDK.
package com.facebook.ads;

import android.content.Context;

/**
 * A blank interstitial for one placement. loadAd reports onAdLoaded on the main looper (or onError
 * for an empty or null placement id). show() shows a loaded ad once: it reports displayed, then
 * dismissed, and the ad is no longer loaded; without a loaded ad it returns false.
 */
public class InterstitialAd implements Ad {

    private final String placementId;
    private InterstitialAdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialAdLoadConfigBuilder();
    }

    public void loadAd(InterstitialLoadAdConfig config) {
        adListener = config.adListener;
        InterstitialAdListener listener = adListener;
        StandInAds.post(() -> {
            AdError error = StandInAds.checkPlacementId(placementId);
            if (error != null) {
                if (listener != null) {
                    listener.onError(this, error);
                }
                return;
            }
            loaded = true;
            if (listener != null) {
                listener.onAdLoaded(this);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        InterstitialAdListener listener = adListener;
        StandInAds.post(() -> {
            if (listener == null) {
                return;
            }
            listener.onInterstitialDisplayed(this);
            StandInAds.post(() -> listener.onInterstitialDismissed(this));
        });
        return true;
    }

    /** Builds the load settings: the listener of the ad. */
    public static final class InterstitialAdLoadConfigBuilder {
        private InterstitialAdListener adListener;

        private InterstitialAdLoadConfigBuilder() {
        }

        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            adListener = listener;
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return new InterstitialLoadAdConfig(adListener);
        }
    }

    /** The settings of one load. */
    public static final class InterstitialLoadAdConfig {
        private final InterstitialAdListener adListener;

        private InterstitialLoadAdConfig(InterstitialAdListener adListener) {
            this.adListener = adListener;
        }
    }
}
