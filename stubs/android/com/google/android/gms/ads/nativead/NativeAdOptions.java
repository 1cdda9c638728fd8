// Stand-in for com.google.android.gms.ads.nativead.NativeAdOptions (play-services-ads 20.x): a
// plain stand-in with the members the app calls, not the Google Mobile Ads SDK.
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.VideoOptions;

/**
 * Options of a native ad request. A blank stand-in ad has no AdChoices icon and no video, so the
 * options are accepted and change nothing.
 */
public final class NativeAdOptions {

    public static final int ADCHOICES_TOP_RIGHT = 1;

    private NativeAdOptions() {
    }

    public static final class Builder {
        public Builder setAdChoicesPlacement(int placement) {
            return this;
        }

        public Builder setVideoOptions(VideoOptions videoOptions) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
