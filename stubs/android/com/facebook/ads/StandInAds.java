// Plain stand-in helper for the Audience Network stand-in classes (com.facebook.ads,
// audience-network-sdk 5.8.0 API); not part of the Audience Network SDK and not the SDK.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * What the stand-in ad classes share: callbacks come on the main looper after a post, and a load
 * fails when the placement id is empty or null.
 */
public final class StandInAds {

    private StandInAds() {
    }

    /** Runs the task on the main looper after the current message, as the SDK's callbacks do. */
    public static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /** The load error for an empty or null placement id, or null when the id can be loaded. */
    public static AdError checkPlacementId(String placementId) {
        if (placementId == null || placementId.isEmpty()) {
            return new AdError(AdError.INTERNAL_ERROR_CODE, "Placement id is empty.");
        }
        return null;
    }
}
