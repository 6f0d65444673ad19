/*
 * Draws text onto a mutable ARGB_8888 copy of a bitmap and leaves src unchanged.
 */
package com.zaltetec.foryourinterest.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class Utils {

    /**
     * Returns a copy of the bitmap with the text drawn in its bottom right corner.
     */
    public static Bitmap addWaterMark(Bitmap src, String text, Context context) {
        Bitmap result = src.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setAlpha(180);
        // The size is a twelfth of the width, but at least 12. For example, a 40-pixel-wide bitmap
        // gives about 3.3, so 12 is used.
        paint.setTextSize(Math.max(12, result.getWidth() / 12f));
        paint.setShadowLayer(2f, 1f, 1f, Color.BLACK);
        // The text's right edge sits 8 pixels from the right border, and its baseline sits 8
        // pixels above the bottom.
        new Canvas(result).drawText(text, result.getWidth() - paint.measureText(text) - 8, result.getHeight() - 8, paint);
        return result;
    }
}
