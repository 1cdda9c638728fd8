// Stand-in for com.google.android.gms.ads.VideoOptions (play-services-ads 20.x): a plain stand-in
// with the members the app calls, not the Google Mobile Ads SDK. Stand-in ads carry no video.
package com.google.android.gms.ads;

/**
 * Video options of a native ad request; the app uses the defaults.
 */
public final class VideoOptions {

    private VideoOptions() {
    }

    public static final class Builder {
        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
