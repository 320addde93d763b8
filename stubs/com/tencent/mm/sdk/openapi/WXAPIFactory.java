// Stand-in for the WeChat SDK's WXAPIFactory: WeChat is "not installed" unless a test says so; requests are recorded,
// and a payment's answer (cancelled) comes back to the app's wxapi.WXPayEntryActivity.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
    private static boolean installed;
    private static int supportApi;
    private static BaseReq lastRequest;
    private static final String ERR_CODE = "_wxapi_baseresp_errcode";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                // The id is ignored, and registration always succeeds.
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                return installed;
            }

            @Override
            public int getWXAppSupportAPI() {
                return installed ? supportApi : 0;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                synchronized (WXAPIFactory.class) {
                    lastRequest = req;
                }
                // Unlike WeChat, which also answers shares through the app's
                // wxapi.WXEntryActivity, only a payment gets an answer here.
                if (installed && req instanceof PayReq) {
                    // The payment is left unpaid (the user cancels); WeChat then hands its answer to the app.
                    context.startActivity(new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity")
                            .putExtra(ERR_CODE, -2).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                return installed;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(ERR_CODE)) return false;
                BaseResp resp = new BaseResp();
                resp.errCode = intent.getIntExtra(ERR_CODE, 0);
                handler.onResp(resp);
                return true;
            }
        };
    }

    /** For tests: whether WeChat counts as installed, and the API level it reports. */
    public static synchronized void setWXApp(boolean isInstalled, int supportedApi) {
        installed = isInstalled;
        supportApi = supportedApi;
    }

    /** For tests: the request last handed to sendReq (share or pay), or null; cleared by each call. */
    public static synchronized BaseReq takeLastRequest() {
        BaseReq req = lastRequest;
        lastRequest = null;
        return req;
    }
}
