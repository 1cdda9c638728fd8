package com.zendafen.saphira.musicplayer.ads.nativead.inflater;

import android.view.View;

import com.google.android.gms.ads.nativead.NativeAd;
import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.utils.AdHelper;

/**
 * Binds a Google native ad as a song list row into a NativeAdView (row_native_song_v2, or a chat
 * screen's ad view).
 */
public class AdmobNativeSongInflater implements InterfaceInflater {

    @Override
    public void inflate(View view, Object nativeAd) {
        NativeAdContent.ensure(view, R.layout.include_native_ad_row);
        AdHelper.inflateNativeSong(view, (NativeAd) nativeAd);
    }
}
