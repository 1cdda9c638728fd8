// Stand-in for com.google.android.gms.ads.AdError (play-services-ads 20.x): a plain stand-in with
// the members the app calls, not the Google Mobile Ads SDK.
package com.google.android.gms.ads;

/**
 * An error with a code, a message and the domain that raised it.
 */
public class AdError {

    /** A full-screen ad object was shown a second time. */
    public static final int ERROR_CODE_AD_REUSED = 1;

    private final int code;
    private final String message;
    private final String domain;

    public AdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "{\"Code\":" + code + ",\"Message\":\"" + message + "\",\"Domain\":\"" + domain + "\"}";
    }
}
