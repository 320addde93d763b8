// Stand-in for the QQ SDK's Tencent: a share is recorded, not sent, and reported complete to its listener.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

public class Tencent {
    private static Bundle lastShare;

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        synchronized (Tencent.class) {
            lastShare = new Bundle(params);
        }
        // Called at once, on the caller's thread, with an empty JSON object; QQ never opens.
        if (listener != null) listener.onComplete(new JSONObject());
    }

    /** Results were already reported by shareToQQ; nothing comes back through the activity. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    /** For tests: the parameters last handed to shareToQQ, or null; cleared by each call. */
    public static synchronized Bundle takeLastShare() {
        Bundle b = lastShare;
        lastShare = null;
        return b;
    }
}
