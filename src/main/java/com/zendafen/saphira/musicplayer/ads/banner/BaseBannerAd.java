/*
 * Holds the resolver that banner implementations query for their ad unit id at load time.
 */
package com.zendafen.saphira.musicplayer.ads.banner;

import com.zendafen.saphira.musicplayer.ads.AdUnitResolverInterface;

public class BaseBannerAd {
    protected AdUnitResolverInterface adUnitResolver;

    public BaseBannerAd(AdUnitResolverInterface resolver) {
        this.adUnitResolver = resolver;
    }
}
