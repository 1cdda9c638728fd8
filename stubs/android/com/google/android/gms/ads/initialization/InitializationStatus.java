// Stand-in for com.google.android.gms.ads.initialization.InitializationStatus (play-services-ads
// 20.x): a plain stand-in, not the Google Mobile Ads SDK. The app reads none of its members.
package com.google.android.gms.ads.initialization;

/**
 * State of the SDK after initialisation.
 */
public interface InitializationStatus {
}
