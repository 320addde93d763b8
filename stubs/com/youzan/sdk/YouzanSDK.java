// Stand-in for the Youzan shop SDK: holds no shop session, so logging out has nothing to clear.
package com.youzan.sdk;

import android.content.Context;

public class YouzanSDK {
    public static void userLogout(Context context) {
    }
}
