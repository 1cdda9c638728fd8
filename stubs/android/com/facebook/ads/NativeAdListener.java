// Stand-in for com.facebook.ads.NativeAdListener (audience-network-sdk 5.8.0): a plain stand-in
// for the Audience Network SDK, not the SDK.
package com.facebook.ads;

/**
 * Events of a native ad load; onMediaDownloaded comes once the ad's images are ready.
 */
public interface NativeAdListener extends AdListener {

    void onMediaDownloaded(Ad ad);
}
