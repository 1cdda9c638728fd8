// Stand-in for com.google.android.gms.ads.AdView (play-services-ads 20.x): a plain stand-in with
// the members the app calls, not the Google Mobile Ads SDK.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.FrameLayout;

/**
 * A banner. loadAd loads a blank ad on the main looper: once loaded the view takes the size of its
 * AdSize and a light grey background. With an empty or null unit id nothing loads and the view
 * stays empty.
 */
public class AdView extends FrameLayout {

    private String adUnitId;
    private AdSize adSize;
    private boolean loaded;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void loadAd(AdRequest adRequest) {
        StandInAds.post(() -> {
            if (StandInAds.checkAdUnitId(adUnitId) != null) {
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
        int width = dpToPx(adSize.getWidth());
        int height = dpToPx(adSize.getHeight());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }
}
