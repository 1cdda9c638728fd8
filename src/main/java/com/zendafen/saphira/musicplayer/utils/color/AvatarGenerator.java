package com.zendafen.saphira.musicplayer.utils.color;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;

import java.util.Locale;

/**
 * Placeholder avatars: the first letter of a name, white, on a square or circle of a colour.
 * Called from Java as AvatarGenerator.Companion.avatarImage(...), like a Kotlin companion.
 */
public class AvatarGenerator {

    public static final Companion Companion = new Companion();

    public static final class Companion {

        private Companion() {
        }

        /**
         * size is in px; shape is AvatarConstants RECTANGLE or CIRCLE; color is an ARGB colour.
         * An empty or null name draws no letter.
         */
        public BitmapDrawable avatarImage(Context context, int size, int shape, String name, int color) {
            int side = Math.max(1, size);
            Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
            background.setColor(color);
            if (shape == AvatarConstants.Companion.getCIRCLE()) {
                canvas.drawCircle(side / 2f, side / 2f, side / 2f, background);
            } else {
                canvas.drawRect(0, 0, side, side, background);
            }

            String letter = firstLetter(name);
            if (!letter.isEmpty()) {
                Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
                text.setColor(android.graphics.Color.WHITE);
                text.setTypeface(Typeface.DEFAULT_BOLD);
                text.setTextSize(side * 0.5f);
                text.setTextAlign(Paint.Align.CENTER);
                Rect bounds = new Rect();
                text.getTextBounds(letter, 0, letter.length(), bounds);
                canvas.drawText(letter, side / 2f, side / 2f + bounds.height() / 2f, text);
            }
            return new BitmapDrawable(context.getResources(), bitmap);
        }

        private static String firstLetter(String name) {
            if (name == null) {
                return "";
            }
            String trimmed = name.trim();
            if (trimmed.isEmpty()) {
                return "";
            }
            int end = trimmed.offsetByCodePoints(0, 1);
            return trimmed.substring(0, end).toUpperCase(Locale.getDefault());
        }
    }
}
