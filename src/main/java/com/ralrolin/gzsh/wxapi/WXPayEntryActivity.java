/*
 * Receives the WeChat SDK's payment callback. The intent that started or re-delivered the activity
 * is handed to the API, which calls onResp. onResp closes the screen and asks PayManager to check
 * the result.
 */
package com.ralrolin.gzsh.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralrolin.core.utils.LogUtils;
import com.ralrolin.gzsh.pay.AppContextHolder;
import com.ralrolin.gzsh.pay.PayManager;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat hands a payment's answer to this screen. As after Alipay, the order's state is then asked
 * of the server by the pay-result page, whatever the answer says.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The API is created for the app id before handleIntent, which parses the intent and calls
		// back onReq or onResp on this activity.
		api = WXAPIFactory.createWXAPI(this, AppContextHolder.WX_APP_ID);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest delivery, since onNewIntent reuses the
		// existing activity.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// errCode is only logged; the outcome is decided by the server check below.
		LogUtils.w("aaa", "wx pay errCode=" + resp.errCode);
		// finish first, so the check reaches the open (singleTop) pay page instead of a new one
		finish();
		PayManager.check_result(this);
	}
}
