/*
 * Hosts a web page in a WebView and links it to native screens, sharing and payment through a
 * JavaScript bridge registered as "GzAppJsCallJava". Bridge methods run off the main thread, so
 * they post coded messages to the activity's Handler; the Handler switches the error, loading and
 * web views, swaps in the share menu and starts payment. A payment saves its return URL and order
 * number in static ApiConfig fields. When the activity is relaunched with the "pay" result extra,
 * onNewIntent reads that order number back to check the order and then loads the return URL.
 * WebClient keeps only a weak reference to the activity and reports main-frame errors to the same
 * Handler.
 */
package com.ralrolin.gzsh.ui.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ralrolin.biz.api.OrderApi;
import com.ralrolin.biz.config.ApiConfig;
import com.ralrolin.biz.model.pay.OrderParam;
import com.ralrolin.biz.model.pay.OrderResult;
import com.ralrolin.biz.model.share.ShareModel;
import com.ralrolin.core.utils.ActivityUtils;
import com.ralrolin.core.utils.LogUtils;
import com.ralrolin.core.utils.NetworkUtils;
import com.ralrolin.core.utils.StringUtils;
import com.ralrolin.gzsh.R;
import com.ralrolin.gzsh.pay.AppContextHolder;
import com.ralrolin.gzsh.pay.PayManager;
import com.ralrolin.gzsh.config.SessionManager;
import com.ralrolin.gzsh.eventbus.BaseEvent;
import com.ralrolin.gzsh.ui.base.BaseFragmentActivity;
import com.ralrolin.gzsh.util.ViewUtil;
import com.ralrolin.gzsh.widget.ProgressWebView;
import com.ralrolin.httputils.callback.ResponseCallback;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

public class CommonWebViewActivity extends BaseFragmentActivity {
	private ProgressWebView webView;
	private FrameLayout contentLayout;
    private TextView titleView;
    private TextView closeView;
    private String pageCode;
	private HashMap<String, String> extraParams = new HashMap<String, String>();
	/**
	 * Set by message 200 and cleared only by the reload button, so after any failure message 100
	 * leaves the error view shown, even for later pages.
	 */
	private boolean loadFailed = false;
	private View errorView;
	private View loadingView;
	private ImageView loadingImage;
	private AnimationDrawable loadingAnimation;
	/**
	 * Shown whenever the page has no title; onCreate replaces it with the "key_weburl_title" extra
	 * unless that extra is empty.
	 */
	private String defaultTitle = "无标题";
	/**
	 * Taken from "key_weburl_title_change" (default true); when false, onPageFinished never
	 * replaces the title.
	 */
	private Boolean changeTitle = true;
    String weburlType;
    String rightButtonUrl;
    /**
     * Compared with the "key_weburl_type" extra; on a match onCreate shows the right-hand toolbar
     * button, which loads the "key_weburl_url_type" URL.
     */
    public static String typeValueWuYeBaoXiu = "物业保修";

	/**
	 * Runs on the main thread and is handed to the ProgressWebView via setHandler. Codes 200, 500
	 * and 600 are posted from WebClient and JsBridge in this class.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// Reveals the page and shows the close button only when the WebView has history to
				// go back to.
				case 100:

					if (!loadFailed) {
						errorView.setVisibility(View.GONE);
						loadingView.setVisibility(View.GONE);
						loadingAnimation.stop();
						webView.setVisibility(View.VISIBLE);

                        if (webView != null && !webView.canGoBack()) {
                            closeView.setVisibility(View.GONE);
                        }

                        if (webView.canGoBack()) {
                            closeView.setVisibility(View.VISIBLE);
                        }

					}
					break;
				case 200:
					loadFailed = true;
                    errorView.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.INVISIBLE);
                    loadingView.setVisibility(View.GONE);
                    loadingAnimation.stop();
					break;
				case 400:
					if (loadFailed) {

					}
					break;
                // Needs optionsMenu to be set already by onCreateOptionsMenu; the share item then
                // asks the page to share through menuClickListener.
                case 500:
                    optionsMenu.clear();
                    getMenuInflater().inflate(R.menu.menu_share, optionsMenu);
                    toolbar.setOnMenuItemClickListener(menuClickListener);
                    break;
                // Runs startPay here so payment starts on the main thread even though order() is
                // called from the bridge thread.
                case 600:
                    OrderParam order_param = (OrderParam) msg.obj;
                    startPay(order_param);
				default:
					break;
			}
		};
	};

    @Override protected int getLayoutId() {
        return R.layout.activity_brower;
    }

    /**
     * Payment returns to this activity through a new intent, not a new instance.
     */
    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Replaces the stored intent so that getIntent() below reads the new extras and not the
        // ones from onCreate.
        setIntent(intent);

        String type_pay_result = getIntent().getStringExtra("KEY_WEBURL_PAY_RESULT");

        LogUtils.d("AAA", "onNewIntent= " + type_pay_result);
        if ("pay".equals(type_pay_result)) {
            // Uses the order number that saveOrderInfo stored before payment, so it only makes
            // sense after startPay has run.
            executeCmd(OrderApi.CheckOrder(SessionManager.getInstance().getCurrentUser().getToken(), ApiConfig.orderNo),
                new ResponseCallback<String>() {

                @Override public void onError(Request request, Exception e) {
                    LogUtils.w("aaa", "CheckOrder error 0 = " + e.getMessage());
                }

                @Override public void onResponse(String response) {
                    if (response != null) {
                        LogUtils.d("AAA", response);

                        boolean issuccess = false;
                        try {
                            JSONObject json = new JSONObject(response);
                            if ("1".equals(json.getString("code"))) {
                                JSONObject sub_json = json.getJSONObject("data");
                                if (sub_json.has("status")) {
                                    // Success needs "code" "1" and a data "status" of "2" or "3".
                                    // For example {"code":"1","data":{"status":"3"}} loads the
                                    // return URL, while a status of "1", a missing status or
                                    // unparseable JSON shows the failure message.
                                    if ("2".equals(sub_json.getString("status")) || "3".equals(sub_json.getString("status"))) {
                                        issuccess = true;
                                    } else {
                                        issuccess = false;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            LogUtils.w("aaa", e.getMessage());
                        }

                        if (!issuccess) {
                            LogUtils.w("aaa", "CheckOrder error = " + response.toString());
                            showMessage("支付失败");
                        } else {
                            pageCode = ApiConfig.returnUrl;
                            webView.loadUrl(ApiConfig.returnUrl);
                            showMessage("支付成功");
                        }
                    }
                }
            });

        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing URL becomes an empty string so that loadUrl and the reload button never get
		// null.
		pageCode = getIntent().getStringExtra("key_weburl_code");
        weburlType = getIntent().getStringExtra("key_weburl_type");
        rightButtonUrl = getIntent().getStringExtra("key_weburl_url_type");
		defaultTitle = getIntent().getStringExtra(
				("key_weburl_title"));
		changeTitle = getIntent()
				.getBooleanExtra("key_weburl_title_change", true);
		if (StringUtils.isEmpty(pageCode)) {
            pageCode = "";
		}
		if (StringUtils.isEmpty(defaultTitle)) {
			defaultTitle = "无标题";
		}
		webView = findView(R.id.webview);
		contentLayout = findView(R.id.layout_content);
        titleView = findView(R.id.tv_title);
        closeView = findView(R.id.tv_close);
        closeView.setVisibility(View.GONE);
        if (typeValueWuYeBaoXiu.equals(weburlType)){
           View vRight =  findView(R.id.tv_right);
            vRight.setVisibility(View.VISIBLE);
            if (vRight!=null){
                vRight.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        webView.loadUrl(rightButtonUrl);
                    }
                });
            }
        }

        webView = findView(R.id.webview);
        contentLayout = findView(R.id.layout_content);
        // Back navigation depends on the current title text: "报修单" reloads the start URL, "我的报修"
        // closes the screen, and any other page goes back one entry and clears the error and
        // loading overlays.
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (webView.canGoBack()) {
                        if ("报修单".equals(titleView.getText())) {
                            webView.loadUrl(pageCode);
                        }

                        else if ("我的报修".equals(titleView.getText())) {
                            finish();
                        } else {
                            webView.goBack();
                            errorView.setVisibility(View.GONE);
                            loadingView.setVisibility(View.GONE);
                            loadingAnimation.stop();
                            webView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        finish();
                    }
                }
            });
        }

        titleView.setText(defaultTitle);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });


		// Both overlays are added to contentLayout. The error view's tag holds its reload Button
		// and the loading view's tag holds its ImageView, which the casts below rely on.
		errorView = ViewUtil.getNomalErrorInfoView(this, contentLayout,
				12);
		loadingView = ViewUtil.getNomalErrorInfoView(this, contentLayout,
				1);
		errorView.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
		loadingImage = (ImageView) loadingView.getTag();
		
		initLoadingAnimation();

		Button reloadBtn = (Button) (errorView.getTag());
		reloadBtn.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				// Without a network connection the error view stays up and nothing is loaded.
				// Otherwise history is cleared and the start URL is reloaded, so after a retry
				// back navigation cannot return to pages seen before the failure.
				if (NetworkUtils.isNetworkConnected(CommonWebViewActivity.this)) {
					errorView.setVisibility(View.GONE);
					loadingView.setVisibility(View.VISIBLE);
					loadingAnimation.start();
					webView.setVisibility(View.INVISIBLE);
					// This is the only place loadFailed is reset, which lets message 100 show the
					// page again.
					loadFailed = false;
					webView.clearHistory();
					LogUtils.w("aaa", "mWebView.clearHistory();");
					webView.loadUrl(pageCode);
				} else {
					errorView.setVisibility(View.VISIBLE);
					loadingView.setVisibility(View.GONE);
					webView.setVisibility(View.INVISIBLE);
				}
			}

		});

		webView.setHandler(handler);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setLightTouchEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		webView.setWebViewClient(new WebClient(this));
        // JavaScript must be on for the page to reach these bridge methods. Page scripts call them
        // as GzAppJsCallJava.methodName(...).
        webView.addJavascriptInterface(new JsBridge(), "GzAppJsCallJava");
		/** 直接指定默认访问的地址 */
		errorView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		loadingAnimation.start();
		webView.setVisibility(View.INVISIBLE);
		// The first load starts with the web view hidden behind the running loading animation
		// until the Handler shows the page or the error.
		webView.loadUrl(pageCode);
	}

    /**
     * A static class with a weak reference, so a WebView still running after the activity is gone
     * does not keep it alive; each callback does nothing useful once the reference is cleared.
     */
    private static class WebClient extends WebViewClient {
        private WeakReference<CommonWebViewActivity> activityRef;

        public WebClient(CommonWebViewActivity activity) {
            super();
            activityRef = new WeakReference<CommonWebViewActivity>(activity);
        }

        /**
         * Returning true keeps the WebView from loading the URL itself. Mail, map and phone links,
         * and any URL for which ApiConfig.isOwnHost is false when given the start URL, go to
         * another app through ACTION_VIEW. Own-host links return false and load in place.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            CommonWebViewActivity mActivity = activityRef.get();
            if (mActivity != null) {
                if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")
                        || (NetworkUtils.isUrl(url) && !ApiConfig.isOwnHost(url, mActivity.pageCode))) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    ActivityUtils.startActivity(mActivity, intent);
                } else {
                    // Each in-app navigation removes the share item, so a page has to call
                    // setPageShareable again to get it back.
                    mActivity.optionsMenu.clear();

                    if (mActivity.webView.canGoBack()) {
                        mActivity.closeView.setVisibility(View.GONE);
                    } else {
                        mActivity.closeView.setVisibility(View.VISIBLE);
                    }
                    return false;
                }
                return true;
            }
            // With the activity gone, the URL is swallowed and not loaded.
            return true;
        }

        @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        /**
         * Takes the page's title, or defaultTitle when the page has none, and only when
         * changeTitle is true.
         */
        @Override public void onPageFinished(WebView view, String url) {
            final CommonWebViewActivity mActivity = activityRef.get();
            if (mActivity != null && mActivity.changeTitle) {
                final String title = view.getTitle();
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(title)) {
                            mActivity.titleView.setText(mActivity.defaultTitle);
                        } else {
                            mActivity.titleView.setText(title);
                        }

                    }
                });

            }

        }

        /**
         * This callback exists only from API 23 (M); on older versions only the four-argument
         * callback below is used.
         */
        @Override @TargetApi(Build.VERSION_CODES.M)
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Concatenating with "" turns a null URL or description into text, so the contains
            // checks below cannot throw.
            final String url = "" + request.getUrl();
            final String des = "" + error.getDescription();

            // Only a main-frame error fails the page. super passes a main-frame error on to the
            // older callback below, which reports it too, so the branch reporting it leaves super out.
            if (!request.isForMainFrame() || (error.getErrorCode() == -6 && des.contains("ERR_CONNECTION_REFUSED") && !StringUtils.isEmpty(url) && url.contains("127.0.0.1"))) {
                super.onReceivedError(view, request, error);
            } else {
                // A main-frame failure posts message 200, which marks loadFailed and shows the
                // error view with its reload button.
                CommonWebViewActivity mActivity = activityRef.get();
                if (mActivity != null) {
                    if (mActivity.handler != null) {
                        Message msg = new Message();
                        msg.what = 200;
                        mActivity.handler.sendMessage(msg);
                    }
                }
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
        }

        /**
         * The older error callback always posts message 200 before calling super, so any error
         * that arrives here shows the error view.
         */
        @Override public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            CommonWebViewActivity mActivity = activityRef.get();
            if (mActivity != null) {
                if (mActivity.handler != null) {
                    Message msg = new Message();
                    msg.what = 200;
                    mActivity.handler.sendMessage(msg);
                }
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

    }

	/**
	 * The animation is the background drawable of the ImageView carried in the loading view's tag.
	 * start() is posted so that it runs after the view is attached.
	 */
	private void initLoadingAnimation() {
		loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
		loadingImage.post(new Runnable() {

			@Override
			public void run() {
				loadingAnimation.start();
			}

		});
	}

	/**
	 * The WebView is detached from its parent before destroy(), so a destroyed view is never left
	 * in the layout.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			contentLayout.removeView(webView);
			webView.removeAllViews();
			webView.destroy();
			LogUtils.w("aaa", "mWebView.destroy();");
		}
        EventBus.getDefault().unregister(this);
	}

	/**
	 * An inner, non-static class, so each method reaches the activity's handler, webView and
	 * fields. The WebView calls these methods on its own background thread, which is why UI work
	 * is posted to handler.
	 */
	public final class JsBridge {
        @JavascriptInterface
        public String getUserMessage() {

            String result;
			// A logged-out user gets an empty string at once, and the login screen is started on
			// the main thread with the current page URL in "key_ad_link_url". A logged-in user
			// gets the current user serialised to JSON by Gson.
			if (!SessionManager.getInstance().isUserLogin()) {
                //登陆
                handler.post(new Runnable() {
                    @Override public void run() {
                        Intent intent = new Intent(activity,LoginActivity.class);
                        intent.putExtra("key_ad_link_url", webView.getUrl());
                        ActivityUtils.startActivity(activity, intent);
                    }
                });

                result = "";
			}
			else
            {
				Gson gson = new Gson();
				result = gson.toJson(SessionManager.getInstance().getCurrentUser());
            }

            return result;
        }

        /**
         * Posts a BaseEvent with this tag on the default EventBus and leaves handling to its
         * subscribers.
         */
        @JavascriptInterface
        public void goToOpenDoor() {
            EventBus.getDefault().post(new BaseEvent("event_bus_GO_TO_OPEN_DOOR"));
        }

        @JavascriptInterface public void goToProperty() {
            ActivityUtils.startActivity(activity, new Intent(activity,PropertyActivity.class));
        }

        /**
         * An empty shareText still opens ShareActivity, but without the "SHARE_BIND_MODEL" extra.
         * Otherwise the JSON is parsed into a ShareModel and attached.
         */
        @JavascriptInterface
        public void shareWith(String shareText){
            //String是从H5发送来的数据封装
            Intent intent = new Intent();
            intent.setClass(activity, ShareActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if(!TextUtils.isEmpty(shareText)){
                Gson gson = new Gson();
                ShareModel shareModel = gson.fromJson(shareText, ShareModel.class);
                intent.putExtra("SHARE_BIND_MODEL", shareModel);
            }
            ActivityUtils.startActivity(activity,intent);
        }

        /**
         * Message 500 swaps the share menu into the toolbar. msg.obj is set, but the Handler does
         * not read it.
         */
        @JavascriptInterface
        public void setPageShareable() {
            Message msg = new Message();
            msg.what = 500;
            msg.obj = true;
            handler.sendMessage(msg);
        }

        /**
         * Does nothing while paying is true, and also when the JSON parses to null.
         */
        @JavascriptInterface public void order(String str_json) {
            LogUtils.d("AAA", str_json + "orderorderorderorderorderorder");

            //pay_method -> wechat

            if (paying) {
                LogUtils.d("AAA", "paying...");
            } else {
                Gson mGson = new Gson();
                OrderParam order_param = mGson.fromJson(str_json, OrderParam.class);
                if (order_param != null) {

                    // The pay channel follows the pay method: {"pay_method":"wechat"} gets "2001",
                    // and any other method, including a missing one, gets "1003".
                    if ("wechat".equals(order_param.getPay_method())) {
                        order_param.setPay_channel("2001");
                    } else {
                        order_param.setPay_channel("1003");
                    }
                    Message msg = new Message();
                    msg.what = 600;
                    msg.obj = order_param;
                    handler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Only order() reads this flag, to skip a new order.
     */
    boolean paying = false;
    /**
     * Runs on the main thread through message 600. It checks that the payment app is available,
     * saves the return URL and order number, requests the order, then passes response.data to the
     * Alipay or WeChat payment handler.
     */
    void startPay(OrderParam order_param) {
        boolean isPayAvabile = isPayAvailable(order_param);
        if (!isPayAvabile) {
            LogUtils.w("aaa", "支付失败_没安装");
            return;
        }

        final OrderParam req_order_param = order_param;
        // The order info is saved before the request, so onNewIntent can check this order once the
        // payment app returns.
        saveOrderInfo(req_order_param);
        executeCmd(OrderApi.GetOrder(SessionManager.getInstance().getCurrentUser().getToken(), order_param),
            new ResponseCallback<OrderResult>() {

            @Override public void onError(Request request, Exception e) {

            }

            @Override public void onResponse(OrderResult response) {
                if (response != null) {
                    LogUtils.d("AAA", response.data);
                    // Only a response with code 1 starts payment; any other code is only logged,
                    // and an order that is neither Alipay nor WeChat does nothing.
                    if (response.getCode() == 1) {

                        if (req_order_param.isAliPay()) {

                            //alipay
                            PayManager.Instance().do_pay(response.data, CommonWebViewActivity.this);
                        } else if (req_order_param.isWXPay()) {
                            //wechat
                            AppContextHolder.Instance().do_pay(response.data);
                        }
                    } else {
                        LogUtils.w("aaa", "do_pay post error = " + response.toString());
                    }
                }
            }
        });
    }

    /**
     * Only WeChat is checked, and a toast asks the user to install it when it is missing. Every
     * other pay method counts as available.
     */
    boolean isPayAvailable(OrderParam param) {
        if ("wechat".equals(param.getPay_method()) && !AppContextHolder.Instance().CheckWXPaySupported()) {
            //判断支付方式
            //如果是微信支付，判断是否安装微信客户端
            Toast.makeText(this, "请您先安装微信...", Toast.LENGTH_SHORT).show();

            return false;
        }
        return true;
    }
    /**
     * Writes to static ApiConfig fields shared across the app, so a later order overwrites the
     * values an earlier check would read.
     */
    void saveOrderInfo(OrderParam param) {
        ApiConfig.returnUrl = param.getReturn_url();
        ApiConfig.orderNo = param.getOrder_no();
    }

    /**
     * The menu is kept so that message 500 and shouldOverrideUrlLoading can change its items
     * later.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    private Menu optionsMenu;
    private Toolbar.OnMenuItemClickListener menuClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.action_share:
                    // Calls shareRequest() in the current page. The click is always reported as
                    // handled.
                    webView.loadUrl("javascript:shareRequest()");
                    break;
            }
            return true;
        }
    };

	/**
	 * The hardware back key first goes back through web history, clearing the error and loading
	 * overlays, and closes the screen only when there is no history. It always consumes the back
	 * press.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (webView.canGoBack()) {
				webView.goBack();
				errorView.setVisibility(View.GONE);
				loadingView.setVisibility(View.GONE);
				loadingAnimation.stop();
				webView.setVisibility(View.VISIBLE);
			} else {
				finish();
			}

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
