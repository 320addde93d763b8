// Stand-in for the WeChat SDK's WXAPIFactory: WeChat is "not installed" unless a test says so; requests are recorded, not sent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {
    private static boolean installed;
    private static int supportApi;
    private static BaseReq lastRequest;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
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
                return installed;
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
