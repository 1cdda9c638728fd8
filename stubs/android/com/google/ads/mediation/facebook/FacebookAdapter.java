// Stand-in for com.google.ads.mediation.facebook.FacebookAdapter (the AdMob mediation adapter for
// Meta Audience Network): a plain stand-in, not the adapter. The app only uses the class as the
// key of its request extras; the stand-in ads mediate nothing.
package com.google.ads.mediation.facebook;

public final class FacebookAdapter {
}
