// Stand-in for com.facebook.ads.AdListener (audience-network-sdk 5.8.0): a plain stand-in for the
// Audience Network SDK, not the SDK.
package com.facebook.ads;

/**
 * Events of a load: loaded or failed, then clicks and impressions of the shown ad.
 */
public interface AdListener {

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
