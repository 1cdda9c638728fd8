/*
 * Spinner drawable of two overlapping translucent circles that swell and shrink over 1400 ms, with
 * the second circle offset by half a cycle so one grows while the other shrinks.
 */
package com.zendafen.saphira.musicplayer.ui.customs;

import android.animation.ValueAnimator;
import android.os.Build;

import com.github.ybq.android.spinkit.animation.SpriteAnimatorBuilder;
import com.github.ybq.android.spinkit.sprite.CircleSprite;
import com.github.ybq.android.spinkit.sprite.Sprite;
import com.github.ybq.android.spinkit.sprite.SpriteContainer;

public class DoubleBounce extends SpriteContainer {
    @Override
    public Sprite[] onCreateChild() {
        return new Sprite[]{new Bounce(), new Bounce()};
    }

    @Override
    public void onChildCreated(Sprite... children) {
        super.onChildCreated(children);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 700 ms is half of the 1400 ms cycle, which puts the two circles in opposite phase.
            children[1].setAnimationDelay(700);
        } else {
            // Below API 24 the same offset is given as a negative delay.
            children[1].setAnimationDelay(-700);
        }
    }

    private class Bounce extends CircleSprite {
        {
            // Alpha 153 out of 255 is about 60 percent opacity, so each circle shows through the
            // other where they overlap.
            setAlpha(153);
            setScale(0f);
        }

        @Override
        public ValueAnimator onCreateAnimation() {
            float fractions[] = new float[]{0f, 0.5f, 1f};
            // Scale keyframes run from 0 to 1 by mid-cycle and back to 0 at the end.
            return new SpriteAnimatorBuilder(this).scale(fractions, 0f, 1f, 0f).
                    duration(1400).easeInOut(fractions).build();
        }
    }
}
