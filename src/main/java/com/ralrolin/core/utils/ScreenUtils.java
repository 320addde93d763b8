package com.ralrolin.core.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/** Screen size helpers. */
public class ScreenUtils {

    /** The current width of the screen in pixels, in the current orientation. */
    public static int getCurrentScreenWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }
}
