/*
 * Spinner drawable of twelve dots that CircleLayoutContainer places on a ring. Each dot pulses in
 * size, with start delays staggered around the ring.
 */
package com.zendafen.saphira.musicplayer.ui.customs;

import android.animation.ValueAnimator;
import android.os.Build;

import com.github.ybq.android.spinkit.animation.SpriteAnimatorBuilder;
import com.github.ybq.android.spinkit.sprite.CircleLayoutContainer;
import com.github.ybq.android.spinkit.sprite.CircleSprite;
import com.github.ybq.android.spinkit.sprite.Sprite;

public class Circle extends CircleLayoutContainer {
    /**
     * One dot pulse, in milliseconds.
     */
    private static final int DURATION = 520;

    @Override
    public Sprite[] onCreateChild() {
        Dot[] ds = new Dot[12];
        for (int i = 0; i < ds.length; i++) {
            ds[i] = new Dot();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Delays step by 43 ms, so dot 11 starts 473 ms after dot 0, just under one 520 ms
                // pulse.
                ds[i].setAnimationDelay((i * 43));
            } else {
                // Below API 24 every delay is shifted by -1200 ms; for example, dot 0 gets -1200
                // and dot 11 gets -727.
                ds[i].setAnimationDelay((i * 43) - 1200);
            }
        }
        return ds;
    }

    private class Dot extends CircleSprite {
        {
            // Dots start at scale 0 and stay invisible until animated.
            setScale(0);
        }

        @Override
        public ValueAnimator onCreateAnimation() {
            // Keyframes at start, middle and end: the scale grows from 0 to 1 over the first half
            // and shrinks back to 0 over the second.
            float fractions[] = new float[]{0f, 0.5f, 1f};
            return new SpriteAnimatorBuilder(this).scale(fractions, 0f, 1f, 0f).
                    duration(DURATION).easeInOut(fractions).build();
        }
    }
}
