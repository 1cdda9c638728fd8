// Stand-in for com.google.android.gms.ads.MediaContent (play-services-ads 20.x): a plain stand-in
// with the members the app calls, not the Google Mobile Ads SDK.
package com.google.android.gms.ads;

import android.graphics.drawable.Drawable;

/**
 * The media of a native ad: a main image, no video.
 */
public class MediaContent {

    private final Drawable mainImage;

    public MediaContent(Drawable mainImage) {
        this.mainImage = mainImage;
    }

    public boolean hasVideoContent() {
        return false;
    }

    public Drawable getMainImage() {
        return mainImage;
    }
}
