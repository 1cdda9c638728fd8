package com.zendafen.saphira.musicplayer.ads.banner;

import android.content.Context;

/**
 * Object types let one interface cover both SDKs; callers pass and cast the classes of the
 * matching network.
 */
public interface InterfaceBannerAd {
    /**
     *
     * @param adSize: com.google.android.gms.ads.AdSize or com.facebook.ads.AdSize, depending on the implementation
     */
    public void loadAd(Context context, Object adSize);

    /**
     *
     * @return AdView: com.google.android.gms.ads.AdView, com.facebook.ads.AdView
     */
    public Object getAdView();
}
