package com.zendafen.saphira.musicplayer.utils.color

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import java.util.Locale

/**
 * Placeholder avatars: the first letter of a name, white, on a square or circle of a colour.
 */
class AvatarGenerator {
    companion object {
        /**
         * size is in px; shape is AvatarConstants RECTANGLE or CIRCLE; color is an ARGB colour.
         * An empty or null name draws no letter.
         */
        fun avatarImage(context: Context, size: Int, shape: Int, name: String?, color: Int): BitmapDrawable {
            val side = maxOf(1, size)
            val bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)

            val background = Paint(Paint.ANTI_ALIAS_FLAG)
            background.color = color
            if (shape == AvatarConstants.CIRCLE) {
                canvas.drawCircle(side / 2f, side / 2f, side / 2f, background)
            } else {
                canvas.drawRect(0f, 0f, side.toFloat(), side.toFloat(), background)
            }

            val trimmed = name?.trim().orEmpty()
            if (trimmed.isNotEmpty()) {
                val letter = trimmed.substring(0, trimmed.offsetByCodePoints(0, 1)).uppercase(Locale.getDefault())
                val text = Paint(Paint.ANTI_ALIAS_FLAG)
                text.color = Color.WHITE
                text.typeface = Typeface.DEFAULT_BOLD
                text.textSize = side * 0.5f
                text.textAlign = Paint.Align.CENTER
                val bounds = Rect()
                text.getTextBounds(letter, 0, letter.length, bounds)
                canvas.drawText(letter, side / 2f, side / 2f + bounds.height() / 2f, text)
            }
            return BitmapDrawable(context.resources, bitmap)
        }
    }
}
