// Stand-in for com.facebook.ads.Ad (audience-network-sdk 5.8.0): a plain stand-in for the
// Audience Network SDK, not the SDK. The app reads none of its members.
package com.facebook.ads;

/**
 * An ad object; the listeners' events name the ad they are about.
 */
public interface Ad {
}
