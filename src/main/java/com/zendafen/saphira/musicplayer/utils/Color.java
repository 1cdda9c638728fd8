package com.zendafen.saphira.musicplayer.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Background colours taken from images.
 */
public class Color {

    /**
     * Loads the image at sizePx x sizePx and sets the average of its pixels as the background
     * colour of target. A null URL or a failed load leaves the background as it is.
     */
    public static void loadBgBannerAverage(int sizePx, View target, String imageUrl) {
        if (target == null || imageUrl == null) {
            return;
        }
        int size = Math.max(1, sizePx);
        Glide.with(target.getContext().getApplicationContext())
                .asBitmap()
                .load(imageUrl)
                .override(size, size)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        target.setBackgroundColor(getAverageColor(resource));
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
    }

    /**
     * The average of the bitmap's opaque colour channels, fully opaque.
     */
    public static int getAverageColor(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        long red = 0, green = 0, blue = 0;
        int count = 0;
        for (int pixel : pixels) {
            if (android.graphics.Color.alpha(pixel) == 0) {
                continue;
            }
            red += android.graphics.Color.red(pixel);
            green += android.graphics.Color.green(pixel);
            blue += android.graphics.Color.blue(pixel);
            count++;
        }
        if (count == 0) {
            return android.graphics.Color.BLACK;
        }
        return android.graphics.Color.rgb((int) (red / count), (int) (green / count), (int) (blue / count));
    }
}
