// Stand-in for com.facebook.ads.NativeBannerAd (audience-network-sdk 5.8.0): a plain stand-in for
// the Audience Network SDK with the members the app calls, not the SDK.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * A blank native banner ad: the assets of NativeAdBase without the cover image.
 */
public class NativeBannerAd extends NativeAdBase {

    public NativeBannerAd(Context context, String placementId) {
        super(context, placementId);
    }

    /**
     * Shows the icon in iconView; the clickable views report clicks until the next registration
     * or unregisterView.
     */
    public void registerViewForInteraction(View view, MediaView iconView, List<View> clickableViews) {
        register(null, iconView, clickableViews);
    }
}
