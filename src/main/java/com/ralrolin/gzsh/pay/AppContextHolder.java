package com.ralrolin.gzsh.pay;

import android.content.Context;

import com.ralrolin.core.utils.LogUtils;
import com.tencent.mm.sdk.constants.Build;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeChat pay: the twin of PayManager (Alipay). Holds the app context for the WeChat API.
 */
public class AppContextHolder {
	public static final String WX_APP_ID = "YOUR_WX_APP_ID";
	static AppContextHolder instance = null;

	public static AppContextHolder Instance() {
		if (instance == null) {
			instance = new AppContextHolder();
		}
		return instance;
	}

	Context context = null;

	/**
	 * As in PayManager, only the first non-null context is kept.
	 */
	public void setContext(Context con) {
		if (context == null) {
			context = con;
		}
	}

	private AppContextHolder() {
	}

	private IWXAPI wxApi() {
		IWXAPI api = WXAPIFactory.createWXAPI(context, WX_APP_ID);
		api.registerApp(WX_APP_ID);
		return api;
	}

	/** WeChat is installed and new enough to pay. */
	public boolean CheckWXPaySupported() {
		IWXAPI api = wxApi();
		return api.isWXAppInstalled() && api.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
	}

	/**
	 * Hands the server's pay parameters (JSON: appid, partnerid, prepayid, package, noncestr,
	 * timestamp, sign) to WeChat.
	 */
	public void do_pay(String order_param) {
		LogUtils.w("aaa", "order_param=" + order_param);
		try {
			JSONObject json = new JSONObject(order_param);
			PayReq req = new PayReq();
			req.appId = json.getString("appid");
			req.partnerId = json.getString("partnerid");
			req.prepayId = json.getString("prepayid");
			req.packageValue = json.getString("package");
			req.nonceStr = json.getString("noncestr");
			req.timeStamp = json.getString("timestamp");
			req.sign = json.getString("sign");
			wxApi().sendReq(req);
		} catch (JSONException e) {
			LogUtils.w("aaa", "wechat pay param error: " + e);
		}
	}
}
