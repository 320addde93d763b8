// Stand-in for the Weibo SDK's WeiboShareSDK: a share is recorded, not sent, and replied to as Weibo would, through the activity's intent.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

public class WeiboShareSDK {
    /** Extras of the reply intent. */
    public static final String EXTRA_ERRCODE = "_weibo_resp_errcode";
    public static final String EXTRA_TRANSACTION = "_weibo_transaction";
    private static SendMultiMessageToWeiboRequest lastRequest;

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                // Reports success without registering with Weibo.
                return true;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERRCODE)) return false;
                BaseResponse response = new BaseResponse();
                response.errCode = intent.getIntExtra(EXTRA_ERRCODE, 2);
                response.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
                handler.onResponse(response);
                return true;
            }

            /**
             * Without a token, signs in first and hands the new token to the listener. The reply
             * (errCode 0) comes back to the activity as a new intent.
             */
            @Override
            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo,
                                       String token, WeiboAuthListener listener) {
                synchronized (WeiboShareSDK.class) {
                    lastRequest = request;
                }
                // The sign-in is never shown and cannot fail or be cancelled: a random token valid
                // for a day goes straight to the listener, on the calling thread.
                if ((token == null || token.isEmpty()) && listener != null) {
                    Bundle values = new Bundle();
                    values.putString("uid", "standin");
                    values.putString("access_token", UUID.randomUUID().toString());
                    values.putString("expires_in", "86400");
                    listener.onComplete(values);
                }
                activity.startActivity(new Intent(activity, activity.getClass())
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        .putExtra(EXTRA_ERRCODE, 0)
                        .putExtra(EXTRA_TRANSACTION, request.transaction));
                return true;
            }
        };
    }

    /** For tests: the request last handed to sendRequest, or null; cleared by each call. */
    public static synchronized SendMultiMessageToWeiboRequest takeLastRequest() {
        SendMultiMessageToWeiboRequest r = lastRequest;
        lastRequest = null;
        return r;
    }
}
