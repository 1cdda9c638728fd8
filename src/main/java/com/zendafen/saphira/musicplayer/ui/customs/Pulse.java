/*
 * A circle sprite for SpinKit loading indicators that starts hidden at scale zero and, on each
 * one-second cycle, grows to full size while fading from opaque to transparent.
 */
package com.zendafen.saphira.musicplayer.ui.customs;

import android.animation.ValueAnimator;

import com.github.ybq.android.spinkit.animation.SpriteAnimatorBuilder;
import com.github.ybq.android.spinkit.sprite.CircleSprite;

public class Pulse extends CircleSprite {

    public Pulse(){
        super();
        setScale(0f);
    }

    @Override
    public ValueAnimator onCreateAnimation() {
        // Keyframes at the start and end of a cycle, shared by scale, alpha and easing, so all
        // three change together.
        float[] scalesFraction = new float[] {0, 1f};
        return new SpriteAnimatorBuilder(this)
                .scale(scalesFraction, 0f, 1f)
                .alpha(scalesFraction, 255, 0)
                .duration(1000)
                .easeInOut(scalesFraction)
                .build();
    }
}
