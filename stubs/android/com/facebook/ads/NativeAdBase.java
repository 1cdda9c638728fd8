// Stand-in for com.facebook.ads.NativeAdBase (audience-network-sdk 5.8.0): a plain stand-in for
// the Audience Network SDK with the members the app calls, not the SDK.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A blank native ad for one placement: an advertiser name, a social context, a body naming the
 * placement, a "Sponsored" label, a call to action, a plain icon and a plain cover image. loadAd
 * reports onMediaDownloaded then onAdLoaded on the main looper, or onError when the placement id
 * is empty or null. Once a view is registered, a click on one of its clickable views reports
 * onAdClicked.
 */
public abstract class NativeAdBase implements Ad {

    private final String placementId;
    private final Drawable icon = new ColorDrawable(Color.rgb(0x18, 0x77, 0xF2));
    private final Drawable coverImage = new ColorDrawable(Color.rgb(0xB0, 0xBE, 0xC5));
    private final List<View> clickableViews = new ArrayList<>();
    private NativeAdListener adListener;

    public NativeAdBase(Context context, String placementId) {
        this.placementId = placementId;
    }

    public NativeAdLoadConfigBuilder buildLoadAdConfig() {
        return new NativeAdLoadConfigBuilder();
    }

    public void loadAd(NativeLoadAdConfig config) {
        adListener = config.adListener;
        NativeAdListener listener = adListener;
        StandInAds.post(() -> {
            if (listener == null) {
                return;
            }
            AdError error = StandInAds.checkPlacementId(placementId);
            if (error != null) {
                listener.onError(this, error);
                return;
            }
            listener.onMediaDownloaded(this);
            listener.onAdLoaded(this);
        });
    }

    public String getAdvertiserName() {
        return "Test advertiser";
    }

    public String getAdSocialContext() {
        return "Test ad";
    }

    public String getAdBodyText() {
        return "Blank ad for placement " + placementId;
    }

    public String getSponsoredTranslation() {
        return "Sponsored";
    }

    public String getAdCallToAction() {
        return "Open";
    }

    public boolean hasCallToAction() {
        return true;
    }

    /** Stops the views of the last registration from reporting clicks to this ad. */
    public void unregisterView() {
        for (View view : clickableViews) {
            view.setOnClickListener(null);
        }
        clickableViews.clear();
    }

    /** Stand-in only: shows the icon and the cover image and lets the views report clicks. */
    void register(MediaView mediaView, MediaView iconView, List<View> views) {
        unregisterView();
        if (mediaView != null) {
            mediaView.setImage(coverImage);
        }
        iconView.setImage(icon);
        for (View view : views) {
            view.setOnClickListener(v -> {
                if (adListener != null) {
                    adListener.onAdClicked(this);
                }
            });
            clickableViews.add(view);
        }
    }

    /** Builds the load settings: the listener of the load. */
    public static final class NativeAdLoadConfigBuilder {
        private NativeAdListener adListener;

        private NativeAdLoadConfigBuilder() {
        }

        public NativeAdLoadConfigBuilder withAdListener(NativeAdListener listener) {
            adListener = listener;
            return this;
        }

        public NativeLoadAdConfig build() {
            return new NativeLoadAdConfig(adListener);
        }
    }

    /** The settings of one load. */
    public static final class NativeLoadAdConfig {
        private final NativeAdListener adListener;

        private NativeLoadAdConfig(NativeAdListener adListener) {
            this.adListener = adListener;
        }
    }
}
