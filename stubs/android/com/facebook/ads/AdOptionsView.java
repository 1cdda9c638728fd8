// Stand-in for com.facebook.ads.AdOptionsView (audience-network-sdk 5.8.0): a plain stand-in for
// the Audience Network SDK with the members the app calls, not the SDK.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.FrameLayout;

/**
 * The AdChoices mark of a native ad: a small plain square, 16 dp, in light blue.
 */
public class AdOptionsView extends FrameLayout {

    public AdOptionsView(Context context, NativeAdBase nativeAd, NativeAdLayout nativeAdLayout) {
        super(context);
        int size = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics()));
        setMinimumWidth(size);
        setMinimumHeight(size);
        setBackgroundColor(Color.rgb(0x4F, 0xC3, 0xF7));
        setContentDescription("AdChoices");
    }
}
