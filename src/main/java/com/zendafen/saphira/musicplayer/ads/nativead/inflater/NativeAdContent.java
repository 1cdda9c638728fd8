package com.zendafen.saphira.musicplayer.ads.nativead.inflater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.zendafen.saphira.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Ad containers come either with the asset views already laid out (the row_native_* layouts) or
 * empty (the player's and search screen's containers); an empty one gets the content layout.
 */
final class NativeAdContent {

    private NativeAdContent() {
    }

    /** Inflates the content layout into the container when it has no title view yet. */
    static void ensure(View container, @LayoutRes int contentLayout) {
        if (container.findViewById(R.id.native_ad_title) == null && container instanceof ViewGroup) {
            LayoutInflater.from(container.getContext()).inflate(contentLayout, (ViewGroup) container, true);
        }
    }

    /**
     * Fills the text views shared by the Facebook layouts (those present), and puts the AdChoices
     * icon in ad_choices_container when the container is a NativeAdLayout. Returns the views that
     * open the ad: title and call to action.
     */
    static List<View> bindFanTexts(Context context, View container, NativeAdBase nativeAd) {
        List<View> clickableViews = new ArrayList<>();
        TextView title = container.findViewById(R.id.native_ad_title);
        if (title != null) {
            title.setText(nativeAd.getAdvertiserName());
            clickableViews.add(title);
        }
        TextView socialContext = container.findViewById(R.id.native_ad_social_context);
        if (socialContext != null) {
            socialContext.setText(nativeAd.getAdSocialContext());
        }
        TextView sponsoredLabel = container.findViewById(R.id.native_ad_sponsored_label);
        if (sponsoredLabel != null) {
            sponsoredLabel.setText(nativeAd.getSponsoredTranslation());
        }
        Button callToAction = container.findViewById(R.id.native_ad_call_to_action);
        if (callToAction != null) {
            callToAction.setText(nativeAd.getAdCallToAction());
            callToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
            clickableViews.add(callToAction);
        }
        ViewGroup adChoicesContainer = container.findViewById(R.id.ad_choices_container);
        if (adChoicesContainer != null && container instanceof NativeAdLayout) {
            adChoicesContainer.removeAllViews();
            adChoicesContainer.addView(new AdOptionsView(context, nativeAd, (NativeAdLayout) container));
        }
        return clickableViews;
    }
}
