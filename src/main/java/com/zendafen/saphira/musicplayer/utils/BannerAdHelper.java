/*
 * Keeps one process-wide map from a string key to a banner View. getInstance creates it lazily
 * under the class lock, and clearInstance drops it so the next getInstance starts with an empty
 * map.
 */
package com.zendafen.saphira.musicplayer.utils;

import android.view.View;

import java.util.HashMap;

public class BannerAdHelper {
    private static BannerAdHelper instance;
    private final HashMap<String, View> bannerAdViews;

    private BannerAdHelper() {
        bannerAdViews = new HashMap<>();
    }

    public static synchronized BannerAdHelper getInstance() {
        if (instance == null) {
            instance = new BannerAdHelper();
        }
        return instance;
    }

    public void addBannerAdView(String adType, View view) {
        // A second view stored under the same key replaces the first.
        bannerAdViews.put(adType, view);
    }

    public View getBannerAdView(String adType) {
        return bannerAdViews.get(adType);
    }

    public static synchronized void clearInstance() {
        instance = null;
    }
}
