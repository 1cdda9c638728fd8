/*
 * Loads a Facebook ads SDK banner for the resolved unit id and exposes its view; the size argument
 * must be a com.facebook.ads.AdSize.
 */
package com.zendafen.saphira.musicplayer.ads.banner;

import android.content.Context;

import com.zendafen.saphira.musicplayer.ads.AdUnitResolverInterface;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

public class FanBannerAd extends BaseBannerAd implements
        InterfaceBannerAd {

    private AdView adView;

    public FanBannerAd(AdUnitResolverInterface resolver) {
        super(resolver);
    }

    /**
     *
     * @param adSize: com.facebook.ads.AdSize
     */
    @Override
    public void loadAd(Context context, Object adSize) {
        // A null size returns before any view is built, so getAdView keeps the previous view, or
        // null if none was ever built.
        if (adSize==null) {
            return;
        }
        adView = new AdView(context, adUnitResolver.get(), (AdSize) adSize);
        adView.loadAd();
    }

    @Override
    public AdView getAdView() {
        return adView;
    }
}
