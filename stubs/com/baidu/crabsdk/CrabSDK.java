// Stand-in for the Baidu CrabSDK crash reporter: reports nothing.
package com.baidu.crabsdk;

import android.app.Activity;

public class CrabSDK {
    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
