/*
 * Runs an Alipay payment on a worker thread and reports the outcome on the thread that owns the
 * handler. do_pay stores the application context, then a worker thread calls PayTask.payV2 with
 * the order string and posts the result map as message 1 to the Handler. handleMessage wraps the
 * map in PayResult, opens CommonWebViewActivity with the pay-result extra using the stored
 * context, and logs success only for status 9000. The shared state is the lazily created singleton
 * and its context; setContext keeps the first context it is given.
 */
package com.ralrolin.gzsh.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.ralrolin.core.utils.ActivityUtils;
import com.ralrolin.core.utils.LogUtils;
import com.ralrolin.gzsh.ui.activity.CommonWebViewActivity;

import java.util.Map;

/**
 * 支付管理器  集成支付宝支付
 */
public class PayManager {
	static PayManager instance = null;

	/**
	 * Created on the first call, and that calling thread's looper becomes the Handler's looper, so
	 * results are delivered on it.
	 */
	public static PayManager Instance() { // 静态工厂方法
		if (instance == null) {
			instance = new PayManager();
		}
		return instance;
	}

	Context context = null;

	public void setContext(Context con) {
		if (context == null) {
			context = con;
		}
	}

	private PayManager() {
	}

	public static void check_result(Context context) {
		Intent in = new Intent(context, CommonWebViewActivity.class);
		in.putExtra("KEY_WEBURL_PAY_RESULT", "pay");
		ActivityUtils.startActivity(context, in);
	}

	/**
	 * The no-argument Handler binds to the current thread's looper at construction, so the first
	 * Instance() call must come from a thread that has one, normally the main thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1: {
				// msg.obj is the map that payV2 returns in do_pay.
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息

				String resultStatus = payResult.getResultStatus();

				// The result page opens before the status check, so it opens for success and
				// failure alike.
				check_result(context);
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					LogUtils.w("aaa", "ali 支付成功");
				} else {
					LogUtils.w("aaa", "ali 支付失败");
				}
			}
				break;
			default:
				break;
			}
		};
	};

	// 阿里支付
	public void do_pay(final String order_param, final Activity activity) {
		LogUtils.w("aaa", "order_param=" + order_param);
		// A pay page opened before the home tab (from a push) finds no context set yet.
		setContext(activity.getApplicationContext());
		// payV2 blocks until the payment flow returns, which is why it runs on its own thread; the
		// Runnable captures the activity PayTask needs.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(activity);
				// 调用支付接口，获取支付结果
				Map<String, String> result = alipay.payV2(order_param, true);

				Log.i("msp", result.toString());
				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};

		// 在子线程中调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

}
