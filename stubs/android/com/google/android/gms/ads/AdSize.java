// Stand-in for com.google.android.gms.ads.AdSize (play-services-ads 20.x): a plain stand-in with
// the members the app calls, not the Google Mobile Ads SDK.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Size of a banner in dp.
 */
public final class AdSize {

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * An anchored adaptive banner for the width in dp. The height follows the width (15 %),
     * between 50 and 90 dp; e.g. 360 dp wide gives 54 dp high.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        int height = Math.max(50, Math.min(90, Math.round(width * 0.15f)));
        return new AdSize(width, height);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
