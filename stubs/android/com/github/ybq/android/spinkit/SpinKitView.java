// Stand-in for com.github.ybq.android.spinkit.SpinKitView (Android-SpinKit 1.4): a plain stand-in
// with the members the app calls, not the SpinKit library. It has no XML attributes or styles of
// its own.
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

import com.github.ybq.android.spinkit.sprite.Sprite;

/**
 * An indeterminate progress bar. Until a sprite is set it shows the platform spinner; a sprite set
 * with setIndeterminateDrawable takes the theme's accent colour and is animated while the view is
 * shown.
 */
public class SpinKitView extends ProgressBar {

    private final int color;

    public SpinKitView(Context context) {
        this(context, null);
    }

    public SpinKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
        TypedValue value = new TypedValue();
        color = context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                ? value.data : Color.WHITE;
    }

    public void setIndeterminateDrawable(Sprite sprite) {
        sprite.setColor(color);
        super.setIndeterminateDrawable(sprite);
    }
}
