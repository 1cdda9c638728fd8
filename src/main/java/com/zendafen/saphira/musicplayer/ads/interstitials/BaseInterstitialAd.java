/*
 * Shared base for interstitial implementations that holds the unit-id resolver; getAdUnitId asks
 * the resolver again on every call rather than keeping the value.
 */
package com.zendafen.saphira.musicplayer.ads.interstitials;

import com.zendafen.saphira.musicplayer.ads.AdUnitResolverInterface;

public abstract class BaseInterstitialAd {
    protected AdUnitResolverInterface adUnitResolver;
    public BaseInterstitialAd(AdUnitResolverInterface resolver) {
        this.adUnitResolver= resolver;
    }
    public String getAdUnitId(){
        return adUnitResolver.get();
    }
}
