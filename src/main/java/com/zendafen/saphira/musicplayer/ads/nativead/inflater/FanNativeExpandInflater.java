/*
 * Binds a Facebook NativeAd into a container. If the container is empty, it first inflates the
 * expanded ad layout. It then clears the ad's previous view registration and fills in the shared
 * texts and the body. Last, it registers the container with its media and icon views and the
 * clickable title and call-to-action views.
 */
package com.zendafen.saphira.musicplayer.ads.nativead.inflater;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.zendafen.saphira.musicplayer.R;

import java.util.List;

/**
 * Binds a Facebook native ad as a large ad with media into a NativeAdLayout (the expanded
 * player's and the search screen's Facebook ad containers).
 */
public class FanNativeExpandInflater implements InterfaceInflater {

    /**
     * Passed to NativeAdContent to build the AdChoices view.
     */
    private final Context context;

    public FanNativeExpandInflater(Context context) {
        this.context = context;
    }

    @Override
    public void inflate(View view, Object nativeAd) {
        NativeAd fanNativeAd = (NativeAd) nativeAd;
        NativeAdContent.ensure(view, R.layout.include_native_ad_fan_expand);
        // Clears the link to a view this ad was bound to before, so it is registered to one view
        // at a time.
        fanNativeAd.unregisterView();
        List<View> clickableViews = NativeAdContent.bindFanTexts(context, view, fanNativeAd);
        TextView body = view.findViewById(R.id.native_ad_body);
        // The body view is optional; layouts without it keep only the shared texts.
        if (body != null) {
            body.setText(fanNativeAd.getAdBodyText());
        }
        MediaView mediaView = view.findViewById(R.id.fan_native_ad_media);
        MediaView iconView = view.findViewById(R.id.fan_native_ad_icon);
        fanNativeAd.registerViewForInteraction(view, mediaView, iconView, clickableViews);
    }
}
