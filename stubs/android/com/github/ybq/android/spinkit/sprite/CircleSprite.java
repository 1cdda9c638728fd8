// Stand-in for com.github.ybq.android.spinkit.sprite.CircleSprite (Android-SpinKit 1.4): a plain
// stand-in with the members the app calls, not the SpinKit library.
package com.github.ybq.android.spinkit.sprite;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * A filled circle in the sprite's colour and alpha. It does not animate itself; subclasses give
 * the animation.
 */
public class CircleSprite extends Sprite {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    @Override
    public ValueAnimator onCreateAnimation() {
        return null;
    }

    @Override
    protected void drawSelf(Canvas canvas) {
        Rect bounds = getDrawBounds();
        paint.setColor(getColor());
        paint.setAlpha(getAlpha() * Color.alpha(getColor()) / 255);
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), bounds.width() / 2f, paint);
    }
}
