/*
 * Holds a fixed set of on/off flags, counts, durations, positions and text values for the app in
 * one data class, each starting from a default.
 */
package com.zendafen.saphira.musicplayer.models.entities

/**
 * Only these four read-only constructor properties take part in the generated equals, hashCode,
 * toString, copy and componentN functions, so two instances that differ only in the body
 * properties compare equal.
 */
data class RemoteConfig(
    val isUsingDeviceLanguage: Boolean = false,
    val isUsingNativeSongV2: Boolean = true,
    val isShowGiftAds: Boolean = true,
    val isShowFeaturedAds: Boolean = true,
) {
    /**
     * The properties from here on are mutable and declared in the body, so copy() does not carry
     * them over: a copied instance starts again from these defaults.
     */
    var isAskForLogin: Boolean = false
    var isBannerHomeAdEnabled: Boolean = false
    var isPreloadNativeAdsSearch: Boolean = false
    var isFullWidthCTA: Boolean = false
    var isSearchAdEnabled: Boolean = false
    var isShowPremiumPurchaseBtn: Boolean = false
    var isUsingInterstitialSplash: Boolean = false
    var isUsingNativeForRectAds: Boolean = true
    var isShowExitAds: Boolean = true
    var countLoadSongAds: Long = 3
    var isShowChatAds: Boolean = true
    var isUsingNativeForChatAds: Boolean = true
    var chatToken: String = ""
    var musicToken: String = ""
    var isGroupChatEnabled: Boolean = true
    var interstitialAdMinPeriod: Long = 150
    var interstitialAdOnResumePeriod: Long = 200
    var isFlipNativeRect: Boolean = true
    var nativeRectRefreshDuration: Long = 300
    var nativeSearchRefreshDuration: Long = 300
    var nativeSongsRefreshDuration: Long = 300
    var myChatNativeAdsPosition: Long = 2
    var groupChatsNativeAdsPosition: Long = 4
    var nativeGroupChatsRefreshDuration: Long = 300
    var nativeMyChatsRefreshDuration: Long = 300
    var showPremiumDialogAfterSplashRate: Long = 2
    var showPremiumDialogAfterDismissInterstitialRate: Long = 5
    var groupChatsNativeAdsUnitId: String = ""
    var myChatNativeAdsUnitId: String = ""
    var appOpenAdMinPeriod: Long = 30
}
