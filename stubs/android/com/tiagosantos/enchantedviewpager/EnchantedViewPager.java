// Stand-in for com.tiagosantos.enchantedviewpager.EnchantedViewPager: a plain stand-in with the
// members the app calls, not the EnchantedViewPager library.
package com.tiagosantos.enchantedviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that shrinks the pages beside the current one, down to 90 % one page away.
 * removeScale turns the shrinking off and leaves a plain ViewPager.
 */
public class EnchantedViewPager extends ViewPager {

    private static final float MIN_SCALE = 0.9f;

    private boolean useScale = true;

    public EnchantedViewPager(Context context) {
        this(context, null);
    }

    public EnchantedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(false, this::transformPage);
    }

    public void removeScale() {
        useScale = false;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setScaleX(1f);
            getChildAt(i).setScaleY(1f);
        }
    }

    private void transformPage(View page, float position) {
        float scale = useScale ? Math.max(MIN_SCALE, 1f - (1f - MIN_SCALE) * Math.abs(position)) : 1f;
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
