/*
 * Builds display lists that mix native ads into content, fills native ad views found by fixed
 * resource ids, decides when an interstitial may be shown, and looks up per-placement ad source
 * and unit ids in an Ads config. Lists from the getMixedData variants hold plain Objects, and
 * extractCurrentPlaylist and reCalculateCurrentIndex recover the content from them afterwards.
 * Each inflate method first calls inflateBasic, which assigns the asset views and attaches the ad,
 * then handles icon, media and call-to-action in its own way. Interstitial timing is shared
 * through the AppStats held by SharedPrefHelper: every show path records its time, and
 * showInterstitialAd enforces the remote-configured gap.
 */
package com.zendafen.saphira.musicplayer.utils;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.ads.interstitials.InterfaceInterstitialAd;
import com.zendafen.saphira.musicplayer.ads.nativead.BaseNativeAd;
import com.zendafen.saphira.musicplayer.models.entities.Ads;
import com.zendafen.saphira.musicplayer.models.entities.AdsInfo;
import com.zendafen.saphira.musicplayer.models.entities.AppStats;
import com.zendafen.saphira.musicplayer.models.entities.Playlist;
import com.zendafen.saphira.musicplayer.models.entities.RemoteConfig;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AdHelper {
    /**
     * Source names compared by getAdUnitId: ADMOB_AD_SOURCE selects the admob unit id and any
     * other value selects the fan one. getAdSourceType falls back to FAN_AD_SOURCE.
     */
    public static final String ADMOB_AD_SOURCE = "admob";
    public static final String FAN_AD_SOURCE = "fan";
    /**
     * Placement keys that getAdsInfo maps to fields of Ads; any other string finds no AdsInfo.
     */
    public static final String AD_PLACE_INTERSTITIALS_SPLASH = "interstitials_splash";
    public static final String AD_PLACE_BANNER_HOME = "banner_home";
    public static final String AD_PLACE_INTERSTITIALS_NAVIGATION = "interstitials_navigation";
    public static final String AD_PLACE_NATIVE_SEARCH = "native_search";
    public static final String AD_PLACE_NATIVE_EXPAND = "native_expand";
    public static final String AD_PLACE_NATIVE_SONG = "native_song";

    /**
     * Puts an ad before every tenth item (indices 0, 10, 20 …), cycling through the ads in order.
     * With 25 items and 2 ads the result is ad0, items 0–9, ad1, items 10–19, ad0, items 20–24,
     * for 28 entries. Empty data gives an empty list even when ads exist; with no ads the data is
     * copied unchanged.
     */
    public static List<Object> getMixedData(List<?> data, List<NativeAd> nativeAds) {
        List<Object> result = new ArrayList<>();
        if (nativeAds.size() == 0) {
            result.addAll(data);
            return result;
        }

        int lastIndex = -1;
        for (int i = 0; i < data.size(); i++) {
            // j is the ad after the one last used, wrapping with the modulo; lastIndex only
            // advances when an ad is actually inserted.
            int j = (lastIndex + 1) % nativeAds.size();
            if (i % 10 == 0) {
                lastIndex = j;
                result.add(nativeAds.get(j));
            }
            result.add(data.get(i));
        }
        return result;
    }

    /**
     * Inserts the single ad before the item at position. If that index is at or past the end,
     * the ad is appended. Five items with position 10 gives the five items followed by the ad.
     * Empty data with position 0 gives just the ad. A negative position adds no ad.
     */
    public static List<Object> getMixedData(List<?> data, NativeAd nativeAd, int position) {
        List<Object> result = new ArrayList<>();
        if (nativeAd == null) {
            result.addAll(data);
            return result;
        }

        if (position >= data.size()) {
            result.addAll(data);
            result.add(nativeAd);
            return result;
        }

        for (int i = 0; i < data.size(); i++) {
            if (i == position) {
                result.add(nativeAd);
            }
            result.add(data.get(i));
        }

        return result;
    }

    /**
     * Same rotation as the NativeAd list version, every tenth item starting at 0, applied to
     * BaseNativeAd entries.
     */
    public static List<Object> getMixedDataV2(List<?> data, List<BaseNativeAd> nativeAds) {
        List<Object> result = new ArrayList<>();
        if (nativeAds.size() == 0) {
            result.addAll(data);
            return result;
        }

        int lastIndex = -1;
        for (int i = 0; i < data.size(); i++) {
            int j = (lastIndex + 1) % nativeAds.size();
            if (i % 10 == 0) {
                lastIndex = j;
                result.add(nativeAds.get(j));
            }
            result.add(data.get(i));
        }
        return result;
    }

    /**
     * Same placement rules as the single NativeAd version above, applied to a BaseNativeAd.
     */
    public static List<Object> getMixedDataV2(List<?> data, BaseNativeAd nativeAd, int position) {
        List<Object> result = new ArrayList<>();
        if (nativeAd == null) {
            result.addAll(data);
            return result;
        }

        if (position >= data.size()) {
            result.addAll(data);
            result.add(nativeAd);
            return result;
        }

        for (int i = 0; i < data.size(); i++) {
            if (i == position) {
                result.add(nativeAd);
            }
            result.add(data.get(i));
        }

        return result;
    }

    /**
     * Keeps only Song entries in their mixed-list order, dropping ads and anything else.
     */
    public List<Song> extractCurrentPlaylist(List<Object> mixedData) {
        List<Song> currentPlaylist = new ArrayList<>();
        for (Object temp : mixedData) {
            if (temp instanceof Song) {
                currentPlaylist.add((Song) temp);
            }
        }

        return currentPlaylist;
    }

    // Maps an index in the mixed list to the index it would have without ad entries
    public static int reCalculateCurrentIndex(int index, List<Object> mixedObject) {
        int reCalculatedIndex = index;
        for (int i = 0; i < index; i++) {
            // Every entry that is neither a Song nor a Playlist counts as an ad. For [ad, s0, s1,
            // ad, s2] and index 4, two ads come before it, giving 2, the position of s2 among the
            // content; index must not exceed the list size.
            if (!((mixedObject.get(i) instanceof Song) || (mixedObject.get(i) instanceof Playlist))) {
                reCalculatedIndex--;
            }
        }

        return reCalculatedIndex;
    }

    /**
     * Shows the icon or else the media, and animates the call-to-action into the fixed green. Any
     * exception during binding is swallowed, leaving the view partly filled.
     */
    public static void inflateNativeSong(View adView, NativeAd nativeAd) {
        try {
            NativeAdView adViewTemp = (NativeAdView) adView;
            inflateBasic(adViewTemp, nativeAd);
            transitCallToAction(adViewTemp.getCallToActionView());
            inflateIconOrMediaView(adViewTemp, nativeAd);
        } catch (Exception ignore) {
        }
    }

    /**
     * Like inflateNativeSong but animates toward the accent color, and has no catch, so exceptions
     * such as a failed NativeAdView cast reach the caller.
     */
    public static void inflateNativeFollowUser(View adView, NativeAd nativeAd) {
        NativeAdView adViewTemp = (NativeAdView) adView;
        inflateBasic(adViewTemp, nativeAd);
        transitCallToActionAccent(adViewTemp.getCallToActionView());
        inflateIconOrMediaView(adViewTemp, nativeAd);
    }

    /**
     * Unlike the song layout, media and icon are both shown when present. An icon view is hidden
     * when the ad has none.
     */
    public static void inflateNativeExpand(View adView, NativeAd nativeAd) {
        try {
            NativeAdView adViewTemp = (NativeAdView) adView;
            inflateBasic(adViewTemp, nativeAd);
            if (adViewTemp.getMediaView() != null && nativeAd.getMediaContent() != null) {
                adViewTemp.getMediaView().setVisibility(View.VISIBLE);
                adViewTemp.getMediaView().setMediaContent(nativeAd.getMediaContent());
            }
            if (adViewTemp.getIconView() != null) {
                if (nativeAd.getIcon() == null) {
                    adViewTemp.getIconView().setVisibility(View.GONE);

                } else {
                    adViewTemp.getIconView().setVisibility(View.VISIBLE);
                    ((ImageView) adViewTemp.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
                }
            }
            Button callToActionBtn = (Button) adViewTemp.getCallToActionView();
            if (callToActionBtn == null) {
                return;
            }
            RemoteConfig remoteConfig = SharedPrefHelper.getInstance(callToActionBtn.getContext()).getFirebaseRemoteConfig();
            // A missing remote config or a disabled flag leaves the button's layout untouched.
            // When enabled, the button gets RelativeLayout params spanning the parent width at the
            // call_to_action_height dimension, and any failure there is swallowed.
            if (remoteConfig != null && remoteConfig.isFullWidthCTA()) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, callToActionBtn.getResources().getDimensionPixelSize(R.dimen.call_to_action_height));
                adViewTemp.getCallToActionView().setLayoutParams(params);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Same icon and media handling as inflateNativeExpand but with no call-to-action changes and
     * no catch, so failures reach the caller.
     */
    public static void inflateNativeBanner(View adView, NativeAd nativeAd) {
        NativeAdView adViewTemp = (NativeAdView) adView;
        inflateBasic(adViewTemp, nativeAd);
        if (adViewTemp.getMediaView() != null && nativeAd.getMediaContent() != null) {
            adViewTemp.getMediaView().setVisibility(View.VISIBLE);
            adViewTemp.getMediaView().setMediaContent(nativeAd.getMediaContent());
        }
        if (adViewTemp.getIconView() != null) {
            if (nativeAd.getIcon() == null) {
                adViewTemp.getIconView().setVisibility(View.GONE);

            } else {
                adViewTemp.getIconView().setVisibility(View.VISIBLE);
                ((ImageView) adViewTemp.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            }
        }
    }

    /**
     * Each asset view is looked up by a fixed id and bound only if the layout has it, so one
     * method serves every ad layout. A headline, body or call-to-action is set from the ad;
     * rating, price and store are hidden when the ad lacks them; the advertiser text goes to one
     * of two views, depending on whether price or store is shown.
     */
    private static void inflateBasic(NativeAdView adView, NativeAd nativeAd) {
        boolean isSponsoredVisible = false;

        TextView titleView = adView.findViewById(R.id.native_ad_title);
        TextView bodyView = adView.findViewById(R.id.native_ad_body);
        Button callToActionBtn = adView.findViewById(R.id.native_ad_call_to_action);
        RoundedImageView iconView = adView.findViewById(R.id.native_icon_view);
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        RatingBar ratingBar = adView.findViewById(R.id.ad_stars);
        TextView priceView = adView.findViewById(R.id.ad_price);
        TextView storeView = adView.findViewById(R.id.ad_store);
        LinearLayout priceAndStoreLayout = adView.findViewById(R.id.price_and_store);
        TextView advertiserView = adView.findViewById(R.id.ad_advertiser);
        TextView sponsoredView = adView.findViewById(R.id.ad_advertiser_2);

        if (titleView != null) {
            adView.setHeadlineView(titleView);
            if (adView.getHeadlineView() != null) {
                ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
            }
        }
        if (bodyView != null) {
            adView.setBodyView(bodyView);
            if (adView.getBodyView() != null) {
                ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            }
        }
        if (callToActionBtn != null) {
            adView.setCallToActionView(callToActionBtn);
            if (adView.getCallToActionView() != null) {
                ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
            }
        }
        if (iconView != null) {
            adView.setIconView(iconView);
        }
        if (ratingBar != null) {
            adView.setStarRatingView(ratingBar);
            if (adView.getStarRatingView() != null) {
                // A missing rating makes the bar INVISIBLE, which keeps its space, while missing
                // price or store below use GONE.
                if (nativeAd.getStarRating() == null) {
                    if (adView.getStarRatingView() != null) {
                        adView.getStarRatingView().setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (adView.getStarRatingView() != null) {
                        ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
                    }
                    adView.getStarRatingView().setVisibility(View.VISIBLE);
                }
            }
        }
        if (priceView != null) {
            adView.setPriceView(priceView);
            if (adView.getPriceView() != null) {
                if (nativeAd.getPrice() == null) {
                    adView.getPriceView().setVisibility(View.GONE);

                } else {
                    adView.getPriceView().setVisibility(View.VISIBLE);
                    ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
                }
            }
        }
        if (storeView != null) {
            adView.setStoreView(storeView);
            if (adView.getStoreView() != null) {
                if (nativeAd.getStore() == null) {
                    adView.getStoreView().setVisibility(View.GONE);

                } else {
                    adView.getStoreView().setVisibility(View.VISIBLE);
                    ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
                }
            }
        }

        // True when at least one of price or store is bound and has a value; it also decides
        // whether the price-and-store row is shown.
        if ((priceView != null && adView.getPriceView() != null && nativeAd.getPrice() != null) || (storeView != null && adView.getStoreView() != null && nativeAd.getStore() != null)) {
            isSponsoredVisible = true;
        }
        if (priceAndStoreLayout != null) {
            if (isSponsoredVisible) {
                priceAndStoreLayout.setVisibility(View.VISIBLE);
            } else {
                priceAndStoreLayout.setVisibility(View.GONE);
            }
        }

        // With price or store showing, the advertiser goes in ad_advertiser and ad_advertiser_2 is
        // hidden; otherwise the roles swap. Either way, a null advertiser hides the chosen view.
        if (isSponsoredVisible) {
            if (sponsoredView != null) {
                sponsoredView.setVisibility(View.GONE);
            }
            if (advertiserView != null) {
                adView.setAdvertiserView(advertiserView);
                if (nativeAd.getAdvertiser() == null) {
                    adView.getAdvertiserView().setVisibility(View.GONE);

                } else {
                    ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                    adView.getAdvertiserView().setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (advertiserView != null) {
                advertiserView.setVisibility(View.GONE);
            }
            if (sponsoredView != null) {
                adView.setAdvertiserView(sponsoredView);
                if (nativeAd.getAdvertiser() == null) {
                    adView.getAdvertiserView().setVisibility(View.GONE);

                } else {
                    ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                    adView.getAdvertiserView().setVisibility(View.VISIBLE);
                }
            }
        }

        if (mediaView != null) {
            adView.setMediaView(mediaView);
        }

        // The ad is attached last, once every asset view above has been assigned to the ad view.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Background fades from white to the fixed green while the text fades the opposite way; any
     * failure, for instance a view without a text color setter, is ignored.
     */
    private static void transitCallToAction(View view) {
        try {
            animateColor(view, "backgroundColor", Color.WHITE, Color.parseColor("#29B124"));
            animateColor(view, "textColor", Color.parseColor("#29B124"), Color.WHITE);
        } catch (Exception ignored) {
        }
    }

    /**
     * Same fade as transitCallToAction using the app's accent color; the color lookup also sits
     * inside the catch.
     */
    private static void transitCallToActionAccent(View view) {
        try {
            animateColor(view, "backgroundColor", Color.WHITE, ContextCompat.getColor(view.getContext(), R.color.colorAccent));
            animateColor(view, "textColor", ContextCompat.getColor(view.getContext(), R.color.colorAccent), Color.WHITE);
        } catch (Exception ignored) {
        }
    }

    /**
     * The icon takes priority: with an icon, the icon view is shown and the media view hidden.
     * Only without an icon is the media view shown and filled, and it is assigned to the ad view
     * again only for content without video.
     */
    private static void inflateIconOrMediaView(NativeAdView adView, NativeAd nativeAd) {
        MediaView mediaView = adView.getMediaView();
        if (nativeAd.getIcon() != null) {
            if (adView.getIconView() != null) {
                adView.getIconView().setVisibility(View.VISIBLE);
                ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            }
            if (mediaView != null) {
                mediaView.setVisibility(View.GONE);
            }
        } else {
            if (adView.getIconView() != null) {
                adView.getIconView().setVisibility(View.GONE);
            }
            if (mediaView != null) {
                MediaContent mediaContent = nativeAd.getMediaContent();
                mediaView.setVisibility(View.VISIBLE);
                if (mediaContent != null) {
                    mediaView.setMediaContent(mediaContent);
                }
                if (mediaContent != null && !mediaContent.hasVideoContent()) {
                    adView.setMediaView(mediaView);
                }
            }
        }
    }

    /**
     * ObjectAnimator sets the property through its setter (for example "backgroundColor" calls
     * setBackgroundColor), and ArgbEvaluator blends each color channel separately over 500 ms.
     */
    private static void animateColor(View target, String propertyName, int begin, int end) {
        ValueAnimator animator = ObjectAnimator.ofInt(target, propertyName, begin, end);
        animator.setEvaluator(new ArgbEvaluator());
        animator.setDuration(500);
        animator.start();
    }

    /**
     * Shows only when both gaps have passed: the remote-configured minimum since the last
     * interstitial and 5 seconds since an app-open ad was dismissed. A missing ad, activity,
     * AppStats or remote config returns false without showing.
     */
    public static boolean showInterstitialAd(InterfaceInterstitialAd interstitialAd, Activity activity) {
        if (interstitialAd == null || activity == null) {
            return false;
        }
        AppStats appStats = SharedPrefHelper.getInstance(activity).getAppStats();
        if (appStats == null) {
            return false;
        }
        RemoteConfig remoteConfig = SharedPrefHelper.getInstance(activity).getFirebaseRemoteConfig();
        if (remoteConfig == null) {
            return false;
        }
        long timeNow = new Date().getTime();
        // The configured period is in seconds: 60 becomes 60000 ms, so a show 30 s after the last
        // one is refused.
        long minPeriod = remoteConfig.getInterstitialAdMinPeriod() * 1000L;
        if (timeNow - appStats.getLastTimeInterstitialShow() >= minPeriod && timeNow - appStats.getLastTimeAppOpenAdDismissed() >= 5000) {
            // The time is saved before show is called, so the gap counts from this attempt even if
            // the ad then fails to appear.
            appStats.setLastTimeInterstitialShow(timeNow);
            SharedPrefHelper.getInstance(activity).saveAppStats(appStats);
            interstitialAd.show(activity);
            return true;
        }
        return false;
    }

    /**
     * Skips the gap check entirely but still records the time, so the next showInterstitialAd call
     * waits a full minimum period after the splash ad.
     */
    public static boolean showInterstitialAdOnSplashFinish(InterfaceInterstitialAd interstitialAd, Activity activity) {
        if (interstitialAd == null || activity == null) {
            return false;
        }
        AppStats appStats = SharedPrefHelper.getInstance(activity).getAppStats();
        if (appStats == null) {
            return false;
        }
        appStats.setLastTimeInterstitialShow(new Date().getTime());
        SharedPrefHelper.getInstance(activity).saveAppStats(appStats);
        interstitialAd.show(activity);
        return true;
    }

    /**
     * Same as the splash path without the return value: it always shows once ad, activity and
     * AppStats exist, and resets the gap timer.
     */
    public static void showInterstitialAdOnResume(InterfaceInterstitialAd interstitialAd, Activity activity) {
        if (interstitialAd == null || activity == null) {
            return;
        }
        AppStats appStats = SharedPrefHelper.getInstance(activity).getAppStats();
        if (appStats == null) {
            return;
        }
        appStats.setLastTimeInterstitialShow(new Date().getTime());
        SharedPrefHelper.getInstance(activity).saveAppStats(appStats);
        interstitialAd.show(activity);
    }

    /**
     * Unknown places, or a null ads or place that throws, give null, which the two callers below
     * turn into their fallbacks.
     */
    private static AdsInfo getAdsInfo(Ads ads, String place) {
        AdsInfo adsInfo = null;
        try {
            if (place.equals(AD_PLACE_INTERSTITIALS_SPLASH)) {
                adsInfo = ads.getInterstitialsSplash();
            } else if (place.equals(AD_PLACE_BANNER_HOME)) {
                adsInfo = ads.getBannerHome();
            } else if (place.equals(AD_PLACE_INTERSTITIALS_NAVIGATION)) {
                adsInfo = ads.getInterstitialsNavigation();
            } else if (place.equals(AD_PLACE_NATIVE_SEARCH)) {
                adsInfo = ads.getNativeSearch();
            } else if (place.equals(AD_PLACE_NATIVE_EXPAND)) {
                adsInfo = ads.getNativeExpand();
            } else if (place.equals(AD_PLACE_NATIVE_SONG)) {
                adsInfo = ads.getNativeSong();
            }
        } catch (Exception ignored) {
        }
        return adsInfo;
    }

    /**
     * A null AdsInfo makes getSelected throw, so any unknown or missing placement falls back to
     * FAN_AD_SOURCE.
     */
    public static String getAdSourceType(Ads ads, String place) {
        try {
            return getAdsInfo(ads, place).getSelected();
        } catch (Exception e) {
            return AdHelper.FAN_AD_SOURCE;
        }
    }

    /**
     * Null is returned whenever the placement is unknown, ads is missing or adType is null; any
     * adType other than "admob" returns the fan unit id.
     */
    public static String getAdUnitId(Ads ads, String place, String adType) {
        try {
            AdsInfo adsInfo = getAdsInfo(ads, place);
            if (adType.equals(AdHelper.ADMOB_AD_SOURCE)) {
                return adsInfo.getAdmob();
            } else {
                return adsInfo.getFan();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
