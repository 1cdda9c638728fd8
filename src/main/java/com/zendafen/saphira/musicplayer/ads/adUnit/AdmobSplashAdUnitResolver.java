/*
 * Returns the AdMob splash ad unit id, read from the stored config on every get() call.
 */
package com.zendafen.saphira.musicplayer.ads.adUnit;

import android.content.Context;
import android.util.Log;

import com.zendafen.saphira.musicplayer.ads.AdUnitResolverInterface;
import com.zendafen.saphira.musicplayer.utils.AdHelper;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;

public class AdmobSplashAdUnitResolver implements AdUnitResolverInterface {

    /**
     * Used only to reach SharedPrefHelper for each lookup.
     */
    private final Context context;

    /**
     * Constructor
     *
     * @param context Context
     */
    public AdmobSplashAdUnitResolver(Context context) {
        this.context = context;
    }

    /**
     * Get ad unit id
     *
     * @return ad unit id
     */
    @Override
    public String get() {
        // The splash id is stored under the interstitial-style placement key
        // "interstitials_splash", paired here with network key "admob".
        String adUnitId = AdHelper.getAdUnitId(SharedPrefHelper.getInstance(this.context).getConfig().getAds(), "interstitials_splash", "admob");

        Log.d("mylog", "admob splash id: " + adUnitId);

        return adUnitId;
    }
}
