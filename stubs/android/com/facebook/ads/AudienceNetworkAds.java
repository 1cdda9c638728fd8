// Stand-in for com.facebook.ads.AudienceNetworkAds (audience-network-sdk 5.8.0): a plain stand-in
// for the Audience Network SDK with the members the app calls, not the SDK.
package com.facebook.ads;

import android.content.Context;

/**
 * Process-wide start of the SDK. The stand-in ads need no start, so initialize has nothing to do.
 */
public final class AudienceNetworkAds {

    private AudienceNetworkAds() {
    }

    public static void initialize(Context context) {
    }
}
