/*
 * Sends named analytics events through the FirebaseAnalytics instance each caller passes in. Every
 * method builds a fresh Bundle, fills in zero to three parameters under the keys below, and hands
 * it to logEvent with one event name. No state is kept between calls, so the methods can be called
 * in any order and from any caller that holds an analytics instance.
 */
package com.zendafen.saphira.musicplayer.utils;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Event {
    /**
     * Event names passed as-is to logEvent; a changed string is logged as a different event, not
     * as a rename of the old one.
     */
    private static final String FAVORITE_SONG = "favorite_song";
    private static final String SHARE_SONG = "share_song";
    private static final String ADD_TO_MY_PLAYLIST = "add_to_my_playlist";
    private static final String RATE_STARS = "rate_stars";
    private static final String RATE_LATER = "rate_later";
    private static final String RATE_NEVER = "rate_never";
    private static final String OPEN_RATE = "open_rate";
    private static final String VIEW_QUEUE = "view_queue";
    private static final String OPEN_GIFT_AD = "open_gift_ad";
    private static final String OPEN_PREMIUM_BTN = "open_premium_btn";
    private static final String INTERSTITIAL_ON_RESUME = "interstitial_on_resume";
    private static final String INTERSTITIAL_ON_PAUSE = "interstitial_on_pause";
    private static final String INTERSTITIAL_ON_ADD_TO_LOCAL = "interstitial_on_add_to_local";
    private static final String INTERSTITIAL_ON_SHARE = "interstitial_on_add_share";
    /**
     * Parameter keys shared across events, so the same song id and title keys appear in the
     * favorite, share and playlist events.
     */
    private static final String PARAM_SONG_ID = "song_id";
    private static final String PARAM_SONG_TITLE = "song_title";
    private static final String PARAM_PLAYLIST_NAME = "playlist_name";
    private static final String PARAM_STARS_VALUE = "stars_value";
    private static final String PARAM_BILLING_RESPONSE_CODE = "billing_response_code";
    private static final String PARAM_IS_LOGIN = "is_login";
    private static final String PARAM_COUNTRY_CODE = "country_code";

    /**
     * Event name for billing results, used only by logBillingResponseCode.
     */
    private static final String BILLING_RESPONSE = "billing_code";

    /**
     * Logs the song id and title as string parameters; a null id or title is stored in the Bundle
     * as a null value.
     */
    public static void logFavoriteSong(FirebaseAnalytics firebaseAnalytics, String songId, String songTitle) {
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_SONG_ID, songId);
        bundle.putString(PARAM_SONG_TITLE, songTitle);
        firebaseAnalytics.logEvent(FAVORITE_SONG, bundle);
    }

    /**
     * Carries the same song parameters as a favorite, plus the name of the playlist the song was
     * added to.
     */
    public static void logAddToMyPlaylist(FirebaseAnalytics firebaseAnalytics, String songId, String songTitle, String playListName) {
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_SONG_ID, songId);
        bundle.putString(PARAM_SONG_TITLE, songTitle);
        bundle.putString(PARAM_PLAYLIST_NAME, playListName);
        firebaseAnalytics.logEvent(ADD_TO_MY_PLAYLIST, bundle);
    }

    /**
     * Shares use the same two song parameters as a favorite but under their own event name.
     */
    public static void logShareSong(FirebaseAnalytics firebaseAnalytics, String songId, String songTitle) {
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_SONG_ID, songId);
        bundle.putString(PARAM_SONG_TITLE, songTitle);
        firebaseAnalytics.logEvent(SHARE_SONG, bundle);
    }

    /**
     * Events without parameters still pass an empty Bundle rather than null.
     */
    public static void logOpenRate(FirebaseAnalytics firebaseAnalytics) {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent(OPEN_RATE, bundle);
    }

    public static void logRateStars(FirebaseAnalytics firebaseAnalytics, float starValue) {
        Bundle bundle = new Bundle();
        // Stored as a float, so a rating of 4.5 keeps its fraction.
        bundle.putFloat(PARAM_STARS_VALUE, starValue);
        firebaseAnalytics.logEvent(RATE_STARS, bundle);
    }

    public static void logRateLater(FirebaseAnalytics firebaseAnalytics) {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent(RATE_LATER, bundle);
    }

    public static void logRateNever(FirebaseAnalytics firebaseAnalytics) {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent(RATE_NEVER, bundle);
    }

    public static void logViewQueue(FirebaseAnalytics firebaseAnalytics) {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent(VIEW_QUEUE, bundle);
    }

    public static void logOpenGiftAd(FirebaseAnalytics firebaseAnalytics) {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent(OPEN_GIFT_AD, bundle);
    }

    public static void logOpenPremiumBtn(FirebaseAnalytics firebaseAnalytics) {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent(OPEN_PREMIUM_BTN, bundle);
    }

    /**
     * Each of the four interstitial methods records only which trigger showed the ad and sends no
     * parameters.
     */
    public static void logInterstitialOnResume(FirebaseAnalytics firebaseAnalytics) {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent(INTERSTITIAL_ON_RESUME, bundle);
    }

    public static void logInterstitialOnPause(FirebaseAnalytics firebaseAnalytics) {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent(INTERSTITIAL_ON_PAUSE, bundle);
    }

    public static void logInterstitialOnAddToLocal(FirebaseAnalytics firebaseAnalytics) {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent(INTERSTITIAL_ON_ADD_TO_LOCAL, bundle);
    }

    public static void logInterstitialOnShare(FirebaseAnalytics firebaseAnalytics) {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent(INTERSTITIAL_ON_SHARE, bundle);
    }

    public static void logSignIn(FirebaseAnalytics firebaseAnalytics) {
        Bundle bundle = new Bundle();
        // Uses the library's predefined login event name instead of a custom string.
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
    }

    /**
     * Logs three parameters under billing_code: the code as an int, the sign-in state as a boolean
     * and the country code as a string. For example, code 0, true and a two-letter country give
     * one event with those three values, so results can be split by sign-in state and country.
     */
    public static void logBillingResponseCode(FirebaseAnalytics firebaseAnalytics, int code, boolean isLogin, String countryCode) {
        Bundle bundle = new Bundle();
        bundle.putInt(PARAM_BILLING_RESPONSE_CODE, code);
        bundle.putBoolean(PARAM_IS_LOGIN, isLogin);
        bundle.putString(PARAM_COUNTRY_CODE, countryCode);
        firebaseAnalytics.logEvent(BILLING_RESPONSE, bundle);
    }
}
