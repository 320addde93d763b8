package com.ralrolin.core.utils;

import android.graphics.Paint;

/** Shared paints. */
public class PaintProvider {

    private static Paint iconPaint;

    /** An anti-aliased, filtered paint for scaling icons. */
    public static synchronized Paint getIconPaint() {
        if (iconPaint == null) {
            iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        }
        return iconPaint;
    }
}
