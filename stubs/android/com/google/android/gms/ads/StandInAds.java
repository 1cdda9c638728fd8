// Plain stand-in helper for the Google Mobile Ads stand-in classes (com.google.android.gms.ads,
// play-services-ads 20.x API); not part of the Google Mobile Ads SDK and not the SDK.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * What the stand-in ad classes share: callbacks come on the main looper after a post, a load fails
 * when the ad unit id is empty or null, and a full-screen ad shows and is dismissed at once.
 */
public final class StandInAds {

    static final String DOMAIN = "com.google.android.gms.ads";

    private StandInAds() {
    }

    /** Runs the task on the main looper after the current message, as the SDK's callbacks do. */
    public static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /** The load error for an empty or null ad unit id, or null when the id can be loaded. */
    public static LoadAdError checkAdUnitId(String adUnitId) {
        if (adUnitId == null || adUnitId.isEmpty()) {
            return new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Ad unit id is empty.", DOMAIN);
        }
        return null;
    }

    /**
     * Reports a show: shown, then dismissed in a later message. An ad object shows once; a second
     * show reports the failure to show instead.
     */
    public static void showFullScreen(FullScreenContentCallback callback, boolean shownBefore) {
        post(() -> {
            if (callback == null) {
                return;
            }
            if (shownBefore) {
                callback.onAdFailedToShowFullScreenContent(
                        new AdError(AdError.ERROR_CODE_AD_REUSED, "The ad has already been shown.", DOMAIN));
                return;
            }
            callback.onAdShowedFullScreenContent();
            post(callback::onAdDismissedFullScreenContent);
        });
    }
}
