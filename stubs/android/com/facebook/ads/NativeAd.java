// Stand-in for com.facebook.ads.NativeAd (audience-network-sdk 5.8.0): a plain stand-in for the
// Audience Network SDK with the members the app calls, not the SDK.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * A blank native ad with a cover image (see NativeAdBase).
 */
public class NativeAd extends NativeAdBase {

    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    /**
     * Shows the cover image in mediaView and the icon in iconView; the clickable views report
     * clicks until the next registration or unregisterView.
     */
    public void registerViewForInteraction(View view, MediaView mediaView, MediaView iconView,
                                           List<View> clickableViews) {
        register(mediaView, iconView, clickableViews);
    }
}
