/*
 * Stateless static helpers that start activities and read device and network facts. Starting an
 * activity never throws ActivityNotFoundException or SecurityException; such failures are only
 * logged. The device-id getters turn a missing service, a null value or a runtime failure into an
 * empty string, so callers get no null. The three connectivity checks share activeNetwork, so they
 * all judge the same default network.
 */
package com.ralrolin.core.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

/** Activity start helpers and device/network facts. */
public class ActivityUtils {

    /** Starts an activity; a context that is not an Activity (a service, the application) gets a new task. */
    public static void startActivity(Context context, Intent intent) {
        // Android requires FLAG_ACTIVITY_NEW_TASK when starting from a context outside an
        // Activity. Without it startActivity throws at runtime.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // A missing target or a denied permission is logged, and the call returns normally without
        // the activity.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            LogUtils.e("ActivityUtils", "unable to start " + intent + ": " + e);
        }
    }

    /**
     * Like startActivity but for a result. It needs an Activity, so no new-task flag is added.
     */
    public static void startActivityForResultSafely(Activity activity, Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException | SecurityException e) {
            LogUtils.e("ActivityUtils", "unable to start " + intent + ": " + e);
        }
    }

    /** "WIFI", the mobile subtype name (e.g. "LTE"), or "" offline. */
    public static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // No active network, or one not yet connected, gives the empty string.
        if (info == null || !info.isConnected()) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        // For a mobile network with subtype "LTE" this returns "LTE". If the subtype is null or
        // empty, the type name (such as "MOBILE") is returned instead.
        String subtype = info.getSubtypeName();
        return subtype == null || subtype.length() == 0 ? info.getTypeName() : subtype;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getIMEI(Context context) {
        try {
            // Without the phone-state permission getDeviceId throws SecurityException, a
            // RuntimeException, so the result is "".
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm == null ? null : tm.getDeviceId();
            return id == null ? "" : id;
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static String getIMSI(Context context) {
        try {
            // Same handling as getIMEI, for the subscriber id.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm == null ? null : tm.getSubscriberId();
            return id == null ? "" : id;
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static String getMAC(Context context) {
        try {
            // The application context is used for the Wi-Fi service. A null from getConnectionInfo
            // leads to a RuntimeException that the catch turns into "".
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wm == null ? null : wm.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiEnable(Context context) {
        // Only says whether Wi-Fi is switched on, not whether it is connected. Unlike the id
        // getters, this has no catch.
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm != null && wm.isWifiEnabled();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // True only when the active network is connected and is of type Wi-Fi.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Null when no ConnectivityManager exists or no default network is active. Every caller checks
     * for null before use.
     */
    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
