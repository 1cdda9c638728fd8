/*
 * Returns the FAN song native ad unit id, read from the stored config on every get() call.
 */
package com.zendafen.saphira.musicplayer.ads.adUnit;

import android.content.Context;
import android.util.Log;

import com.zendafen.saphira.musicplayer.ads.AdUnitResolverInterface;
import com.zendafen.saphira.musicplayer.utils.AdHelper;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;

public class FanNativeSongAdUnitResolver implements AdUnitResolverInterface {

    /**
     * Used only to reach SharedPrefHelper for each lookup.
     */
    private final Context context;

    /**
     * Constructor
     *
     * @param context Context
     */
    public FanNativeSongAdUnitResolver(Context context) {
        this.context = context;
    }

    /**
     * Get ad unit id
     *
     * @return ad unit id
     */
    @Override
    public String get() {
        // Hands AdHelper the config's ads section with placement key "native_song" and network key
        // "fan"; the resolver caches nothing.
        String adUnitId = AdHelper.getAdUnitId(SharedPrefHelper.getInstance(this.context).getConfig().getAds(), "native_song", "fan");

        Log.d("mylog", "fan native song id: " + adUnitId);

        return adUnitId;
    }
}
