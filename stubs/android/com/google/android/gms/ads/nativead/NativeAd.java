// Stand-in for com.google.android.gms.ads.nativead.NativeAd (play-services-ads 20.x): a plain
// stand-in with the members the app calls, not the Google Mobile Ads SDK.
package com.google.android.gms.ads.nativead;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.MediaContent;

/**
 * A blank native ad for one unit id: a headline, a body naming the unit, a call to action, an
 * advertiser, a plain icon and a plain main image. It has no star rating, price or store.
 */
public class NativeAd {

    private final String body;
    private final Image icon;
    private final MediaContent mediaContent;

    /** Stand-in only: the blank ad that AdLoader delivers for the unit id. */
    public NativeAd(String adUnitId) {
        body = "Blank ad for unit " + adUnitId;
        icon = new Image(new ColorDrawable(Color.rgb(0x42, 0x85, 0xF4)));
        mediaContent = new MediaContent(new ColorDrawable(Color.rgb(0xB0, 0xBE, 0xC5)));
    }

    public String getHeadline() {
        return "Test ad";
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return "Open";
    }

    public String getAdvertiser() {
        return "Test advertiser";
    }

    public Image getIcon() {
        return icon;
    }

    public Double getStarRating() {
        return null;
    }

    public String getPrice() {
        return null;
    }

    public String getStore() {
        return null;
    }

    public MediaContent getMediaContent() {
        return mediaContent;
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    /** An image asset of the ad. */
    public static class Image {
        private final Drawable drawable;

        public Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }
}
