package com.zendafen.saphira.musicplayer.ads.nativead.inflater;

import android.content.Context;
import android.view.View;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeBannerAd;
import com.zendafen.saphira.musicplayer.R;

import java.util.List;

/**
 * Binds a Facebook native banner ad as a song list row into a NativeAdLayout
 * (row_native_song_fan), or into an empty ad container.
 */
public class FanNativeSongInflater implements InterfaceInflater {

    private final Context context;

    public FanNativeSongInflater(Context context) {
        this.context = context;
    }

    @Override
    public void inflate(View view, Object nativeAd) {
        NativeBannerAd nativeBannerAd = (NativeBannerAd) nativeAd;
        NativeAdContent.ensure(view, R.layout.include_native_ad_fan_row);
        // A view stays registered to its last ad; recycled rows take a new one.
        nativeBannerAd.unregisterView();
        List<View> clickableViews = NativeAdContent.bindFanTexts(context, view, nativeBannerAd);
        MediaView iconView = view.findViewById(R.id.fan_native_ad_icon);
        nativeBannerAd.registerViewForInteraction(view, iconView, clickableViews);
    }
}
