// Stand-in for com.google.android.gms.ads.AdRequest (play-services-ads 20.x): a plain stand-in
// with the members the app calls, not the Google Mobile Ads SDK.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * One ad request, with the extras for mediation adapters keyed by adapter class.
 */
public class AdRequest {

    /** The request was invalid, e.g. the ad unit id was empty. */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private final Map<Class<?>, Bundle> networkExtras;

    private AdRequest(Builder builder) {
        networkExtras = new HashMap<>(builder.networkExtras);
    }

    /** The extras added for the adapter class, or null. */
    public Bundle getNetworkExtrasBundle(Class<?> adapterClass) {
        return networkExtras.get(adapterClass);
    }

    public static class Builder {
        private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            networkExtras.put(adapterClass, extras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
