package com.zendafen.saphira.musicplayer.ads.nativead.inflater;

import android.view.View;

import com.google.android.gms.ads.nativead.NativeAd;
import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.utils.AdHelper;

/**
 * Binds a Google native ad as a large ad with media into a NativeAdView (the expanded player's and
 * the search screen's ad containers).
 */
public class AdmobNativeExpandInflater implements InterfaceInflater {

    @Override
    public void inflate(View view, Object nativeAd) {
        NativeAdContent.ensure(view, R.layout.include_native_ad_expand);
        AdHelper.inflateNativeExpand(view, (NativeAd) nativeAd);
    }
}
