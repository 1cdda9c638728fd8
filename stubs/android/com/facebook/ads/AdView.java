// Stand-in for com.facebook.ads.AdView (audience-network-sdk 5.8.0): a plain stand-in for the
// Audience Network SDK with the members the app calls, not the SDK.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.RelativeLayout;

/**
 * A banner for one placement. loadAd loads a blank ad on the main looper: once loaded the view
 * takes the height of its AdSize (and its width, or the container's width for -1) and a light grey
 * background. With an empty or null placement id nothing loads and the view stays empty.
 */
public class AdView extends RelativeLayout implements Ad {

    private final String placementId;
    private final AdSize adSize;
    private boolean loaded;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public void loadAd() {
        StandInAds.post(() -> {
            if (StandInAds.checkPlacementId(placementId) != null) {
                return;
            }
            loaded = true;
            setBackgroundColor(Color.LTGRAY);
            requestLayout();
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!loaded || adSize == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = adSize.getWidth() < 0
                ? MeasureSpec.getSize(widthMeasureSpec)
                : resolveSize(dpToPx(adSize.getWidth()), widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(dpToPx(adSize.getHeight()), heightMeasureSpec));
    }

    private int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }
}
