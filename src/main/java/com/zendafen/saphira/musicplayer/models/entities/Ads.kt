/*
 * Groups seven ad placements, each described by the same AdsInfo shape; Gson fills every property
 * from the snake_case JSON key given in its SerializedName annotation, not the Kotlin name.
 */
package com.zendafen.saphira.musicplayer.models.entities

import com.google.gson.annotations.SerializedName

data class Ads(
    @SerializedName("interstitials_splash")
    val interstitialsSplash: AdsInfo,

    @SerializedName("banner_home")
    val bannerHome: AdsInfo,

    @SerializedName("interstitials_navigation")
    val interstitialsNavigation: AdsInfo,

    @SerializedName("native_search")
    val nativeSearch: AdsInfo,

    @SerializedName("native_expand")
    val nativeExpand: AdsInfo,

    @SerializedName("native_song")
    val nativeSong: AdsInfo,

    @SerializedName("app_open")
    val appOpen: AdsInfo
)
