// Stand-in for com.google.ads.mediation.facebook.FacebookExtras (the AdMob mediation adapter for
// Meta Audience Network): a plain stand-in with the members the app calls, not the adapter.
package com.google.ads.mediation.facebook;

import android.os.Bundle;

/**
 * Builds the request extras the Facebook adapter reads.
 */
public class FacebookExtras {

    /** Bundle key: request the native banner format. */
    public static final String NATIVE_BANNER = "native_banner";

    private boolean nativeBanner;

    public FacebookExtras setNativeBanner(boolean nativeBanner) {
        this.nativeBanner = nativeBanner;
        return this;
    }

    public Bundle build() {
        Bundle extras = new Bundle();
        extras.putBoolean(NATIVE_BANNER, nativeBanner);
        return extras;
    }
}
