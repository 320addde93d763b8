package com.ralrolin.core.utils;

import android.content.Context;

/** Connectivity and URL checks. */
public class NetworkUtils {

    public static boolean isNetworkConnected(Context context) {
        return context != null && ActivityUtils.isNetworkAvailable(context);
    }

    /** True for an http or https link. */
    public static boolean isUrl(String text) {
        return text != null && text.trim().matches("(?i)^https?://\\S+$");
    }
}
