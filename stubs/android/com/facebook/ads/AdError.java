// Stand-in for com.facebook.ads.AdError (audience-network-sdk 5.8.0): a plain stand-in for the
// Audience Network SDK with the members the app calls, not the SDK.
package com.facebook.ads;

/**
 * An error with a code and a message.
 */
public class AdError {

    /** The SDK could not serve the request, e.g. the placement id was empty. */
    public static final int INTERNAL_ERROR_CODE = 2001;

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
