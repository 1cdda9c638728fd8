/*
 * Builds a Google Mobile Ads banner view for the unit id the resolver returns and, when a size is
 * given, requests an ad into it; getAdView then hands that view to the caller for placement.
 */
package com.zendafen.saphira.musicplayer.ads.banner;

import android.content.Context;

import com.zendafen.saphira.musicplayer.ads.AdUnitResolverInterface;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdmobBannerAd extends BaseBannerAd implements
        InterfaceBannerAd {

    private AdView adView;

    public AdmobBannerAd(AdUnitResolverInterface resolver) {
        super(resolver);
    }

    /**
     *
     * @param adSize: com.google.android.gms.ads.AdSize
     */
    @Override
    public void loadAd(Context context, Object adSize) {
        // Every call builds a fresh view, so getAdView returns only the latest one; with a null
        // size that view keeps its unit id but is never sized or loaded.
        adView = new AdView(context);
        adView.setAdUnitId(adUnitResolver.get());

        if (adSize==null) {
            return;
        }

        adView.setAdSize((AdSize) adSize);
        AdRequest adRequest =
                new AdRequest.Builder()
                        .build();
        adView.loadAd(adRequest);
    }

    @Override
    public AdView getAdView() {
        return adView;
    }
}
