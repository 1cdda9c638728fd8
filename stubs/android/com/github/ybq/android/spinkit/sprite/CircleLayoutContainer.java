// Stand-in for com.github.ybq.android.spinkit.sprite.CircleLayoutContainer (Android-SpinKit 1.4):
// a plain stand-in with the members the app calls, not the SpinKit library.
package com.github.ybq.android.spinkit.sprite;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Places the children in a ring: each child is a small square at the top of the square, turned
 * by its share of 360 degrees around the centre.
 */
public abstract class CircleLayoutContainer extends SpriteContainer {

    @Override
    protected void drawSelf(Canvas canvas) {
        Rect bounds = getDrawBounds();
        for (int i = 0; i < getChildCount(); i++) {
            int save = canvas.save();
            canvas.rotate(i * 360f / getChildCount(), bounds.exactCenterX(), bounds.exactCenterY());
            getChildAt(i).draw(canvas);
            canvas.restoreToCount(save);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        Rect square = getDrawBounds();
        // The children's circumference share, e.g. 12 children on 100 px get a 7 px radius.
        int radius = (int) (square.width() * Math.PI / 3.6f / getChildCount());
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setBounds(square.centerX() - radius, square.top,
                    square.centerX() + radius, square.top + radius * 2);
        }
    }
}
