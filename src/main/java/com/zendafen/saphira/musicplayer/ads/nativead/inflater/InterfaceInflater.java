package com.zendafen.saphira.musicplayer.ads.nativead.inflater;

import android.view.View;

/**
 * Binds a loaded native ad of one SDK into a view; each implementation casts nativeAd to the ad
 * class of its network.
 */
public interface InterfaceInflater {
    void inflate(View view, Object nativeAd);
}
