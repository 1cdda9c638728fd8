/*
 * Holds the loaded ad, the unit-id resolver and the view inflater shared by the native-ad
 * implementations; subclasses fill nativeAd in loadAd, and inflate passes it to the inflater.
 */
package com.zendafen.saphira.musicplayer.ads.nativead;

import android.view.View;

import com.zendafen.saphira.musicplayer.ads.AdUnitResolverInterface;
import com.zendafen.saphira.musicplayer.ads.nativead.inflater.InterfaceInflater;

public abstract class BaseNativeAd implements InterfaceNativeAd {
    protected Object nativeAd;
    protected AdUnitResolverInterface adUnitResolver;
    /**
     * Must be set through setInflater before either inflate method is called.
     */
    protected InterfaceInflater inflater;

    public BaseNativeAd(AdUnitResolverInterface resolver) {
        this.adUnitResolver = resolver;
    }

    @Override
    public void inflate(View view) {
        inflater.inflate(view, nativeAd);
    }

    @Override
    public void inflate(View view, Object ad) {
        inflater.inflate(view, ad);
    }

    @Override
    public void setInflater(InterfaceInflater inflater) { this.inflater=inflater;}
}
