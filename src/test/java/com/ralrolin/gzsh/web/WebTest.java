/*
 * Drives the in-app web page screen and the main screen's web tabs under Robolectric, calling the
 * JavaScript bridge objects directly as a page script would. Most tests call open, which builds
 * CommonWebViewActivity on a URL from StandIns.backend(), keeps it in page for webView() and later
 * newIntent calls, and returns the object registered as GzAppJsCallJava. Payment tests call the
 * bridge's order, wait in payResult for a CommonWebViewActivity flagged as a pay result, and hand
 * that intent back to the open page. Share and pay requests are read back through takeLastRequest
 * and takeLastShare on the WeChat, QQ, Weibo and Alipay classes.
 */
package com.ralrolin.gzsh.web;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alipay.sdk.app.PayTask;
import com.ralrolin.biz.websocket.WebSocketManager;
import com.ralrolin.gzsh.AppRule;
import com.ralrolin.gzsh.MainActivity;
import com.ralrolin.gzsh.R;
import com.ralrolin.gzsh.config.SessionManager;
import com.ralrolin.gzsh.ui.activity.CommonWebViewActivity;
import com.ralrolin.gzsh.ui.activity.LoginActivity;
import com.ralrolin.gzsh.ui.activity.OpenDoorTipActivity;
import com.ralrolin.gzsh.ui.activity.ShareActivity;
import com.ralrolin.gzsh.ui.home.BrowserFragment;
import com.ralrolin.gzsh.ui.home.LifeFragment;
import com.ralrolin.gzsh.wxapi.WXPayEntryActivity;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.constants.Build;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Map;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class WebTest {
    @Rule
    public AppRule app = new AppRule();

    /**
     * Set by open and read through webView(); it stays null in tests that never call open, so
     * webView() only works after it.
     */
    private ActivityController<CommonWebViewActivity> page;
    @Test
    public void pageAsksForTheUser() throws Exception {
        AppRule.storeLogin();
        CommonWebViewActivity.JsBridge bridge = open("pages/bridge.html");
        // While the session is logged in, getUserMessage answers with JSON holding the stored
        // phone.
        assertEquals(AppRule.PHONE, new JSONObject(bridge.getUserMessage()).getString("phone"));

        SessionManager.getInstance().setUserLogin(false);
        // After logout the same bridge gives an empty result and starts LoginActivity; that is
        // checked after AppRule.idle(), so the start need not be synchronous.
        assertEquals("", bridge.getUserMessage());
        AppRule.idle();
        assertNotNull(app.next(LoginActivity.class));
    }

    @Test
    public void pageSharesToWeChatQqAndWeibo() {
        // WeChat is reported present at the pay-supported SDK level, so the WeChat share button
        // has an app to send to.
        WXAPIFactory.setWXApp(true, Build.PAY_SUPPORTED_SDK_INT);
        String url = StandIns.backend().url("pages/bridge.html");
        // The share JSON carries the backend URL so that each target's request can be compared
        // with it.
        open("pages/bridge.html").shareWith("{\"title\":\"活动\",\"desc\":\"来看看\",\"url\":\"" + url + "\"}");
        // AppRule.follow gives the activity the page started, which must be ShareActivity.
        ShareActivity share = (ShareActivity) AppRule.follow(page.get());
        // Each tap must send the same URL: as the WeChat webpage object's URL, the QQ bundle's
        // targetUrl and the Weibo webpage's actionUrl.
        share.findViewById(R.id.layout_wx).performClick();
        SendMessageToWX.Req wx = (SendMessageToWX.Req) WXAPIFactory.takeLastRequest();
        assertEquals(url, ((WXWebpageObject) wx.message.mediaObject).webpageUrl);
        share.findViewById(R.id.layout_qq).performClick();
        assertEquals(url, Tencent.takeLastShare().getString("targetUrl"));
        share.findViewById(R.id.layout_sina).performClick();
        assertEquals(url, ((WebpageObject) WeiboShareSDK.takeLastRequest().multiMessage.mediaObject).actionUrl);
    }

    @Test
    public void orderPaysByAlipayAndOnlyAPaidOrderLoadsTheReturnUrl() throws Exception {
        AppRule.storeLogin();
        // Here the main screen runs before the pay page opens;
        // alipayAnswerReachesThePayPageOpenedBeforeTheMainScreen covers the reverse order.
        AppRule.main();
        String back = StandIns.backend().url("pages/orders.html");
        CommonWebViewActivity.JsBridge bridge = open("pages/pay.html");
        AppRule.drain();
        bridge.order(order("A1", "alipay", back));
        // payResult waits for the pay-result page to start and returns its intent; the order info
        // given to Alipay must name A1.
        Intent result = payResult();
        assertTrue(PayTask.getLastOrderInfo().contains("order_no=A1"));
        page.newIntent(result);
        // A1 was never marked paid on the backend, so the page shows 支付失败 and must not load the
        // return URL.
        AppRule.await("unpaid check", () -> "支付失败".equals(AppRule.toast()));
        assertNotEquals(back, webView().getLastLoadedUrl());

        // 9000 is Alipay's success status; with the backend also marking A2 paid, the page must
        // then load the return URL.
        PayTask.setNextResult(Collections.singletonMap("resultStatus", "9000"));
        bridge.order(order("A2", "alipay", back));
        AppRule.await("order sent", () -> PayTask.getLastOrderInfo().contains("order_no=A2"));
        StandIns.backend().markOrderPaid("A2");
        page.newIntent(payResult());
        AppRule.await("return url", () -> back.equals(webView().getLastLoadedUrl()));
    }

    @Test
    public void weChatPayIsRefusedWhenUnsupportedAndTheChannelFollowsTheMethod() throws Exception {
        AppRule.storeLogin();
        AppRule.main();
        // With WeChat absent, a wechat order must stop at the install prompt and send nothing to
        // WeChat.
        WXAPIFactory.setWXApp(false, 0);
        CommonWebViewActivity.JsBridge bridge = open("pages/pay.html");
        bridge.order(order("W1", "wechat", "x"));
        AppRule.idle();
        assertEquals("请您先安装微信...", ShadowToast.getTextOfLatestToast());
        assertNull(WXAPIFactory.takeLastRequest());

        WXAPIFactory.setWXApp(true, Build.PAY_SUPPORTED_SDK_INT);
        String back = StandIns.backend().url("pages/orders.html");
        // With WeChat present the wechat method goes to WeChat rather than Alipay, and the
        // PayReq's prepayId carries the order number.
        bridge.order(order("W2", "wechat", back));
        // peekWx keeps a PayReq once seen, so this poll stays true even after later
        // takeLastRequest calls.
        AppRule.await("WeChat pay", () -> peekWx() != null);
        assertEquals("W2", wxPay.prepayId);
        StandIns.backend().markOrderPaid("W2");
        // Once W2 is marked paid, WeChat's answer arrives as a WXPayEntryActivity start; building
        // that activity from the recorded intent lets it pass the result on to the pay-result
        // page.
        AppRule.await("WeChat's answer", () -> app.next(WXPayEntryActivity.class) != null);
        Robolectric.buildActivity(WXPayEntryActivity.class, app.last()).setup();
        page.newIntent(payResult());
        AppRule.await("return url", () -> back.equals(webView().getLastLoadedUrl()));
    }

    @Test
    public void neighbourTabLoadsWithTheTokenAndOpensTheDoor() throws Exception {
        AppRule.storeLogin();
        // The neighbour tab is opened only after the socket has logged in and a current house is
        // known.
        AppRule.startSocket();
        MainActivity main = AppRule.main();
        AppRule.await("socket login", () -> WebSocketManager.getInstance().isLogined()
                && SessionManager.getInstance().getCurrentHouse() != null);
        BrowserFragment tab = tab(main, R.id.layout_neighbours, BrowserFragment.class);
        WebView web = (WebView) tab.getView().findViewById(R.id.webview);
        // The tab loads neighbour.html with the session token appended as a query parameter.
        assertEquals(StandIns.backend().url("pages/neighbour.html") + "?token=" + AppRule.TOKEN, shadowOf(web).getLastLoadedUrl());
        BrowserFragment.JsInterface js = (BrowserFragment.JsInterface) shadowOf(web).getJavascriptInterface("GzAppJsCallJava");
        // setPageShareable shows the toolbar's share item; tapping it asks the page itself by
        // loading javascript:shareRequest().
        js.setPageShareable();
        AppRule.idle();
        Toolbar bar = (Toolbar) tab.getView().findViewById(R.id.id_toolbar);
        assertTrue(bar.getMenu().findItem(R.id.action_share).isVisible());
        bar.getMenu().performIdentifierAction(R.id.action_share, 0);
        assertEquals("javascript:shareRequest()", shadowOf(web).getLastLoadedUrl());
        AppRule.drain();
        // A link to another host is taken away from the WebView and opened by an activity started
        // with that URL as its data.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://other.example/news.html"));
        assertEquals("https://other.example/news.html", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        loadsWithAFailedPicture(web);
        // goToOpenDoor must end in OpenDoorTipActivity with tag 1; a missing extra reads as 0 and
        // fails the wait.
        js.goToOpenDoor();
        AppRule.await("door opened", () -> app.next(OpenDoorTipActivity.class) != null
                && app.last().getIntExtra("param_OpenDoorTipActivity_tag", 0) == 1);
    }

    @Test
    public void backWalksHistoryBeforeClosingAndExternalSchemesGoOut() {
        open("pages/bridge.html");
        CommonWebViewActivity a = page.get();
        // With history, the back key goes back one step and keeps the activity; without history,
        // the same key finishes it.
        shadowOf(webViewOf(a)).setCanGoBack(true);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, webView().getGoBackInvocations());
        assertFalse(a.isFinishing());
        shadowOf(webViewOf(a)).setCanGoBack(false);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());

        AppRule.drain();
        WebView web = webViewOf(a);
        // A tel: link is handed to the system as ACTION_VIEW, while a backend page returns false
        // so the WebView loads it itself and nothing is started.
        assertTrue(webView().getWebViewClient().shouldOverrideUrlLoading(web, "tel:10086"));
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        assertFalse(webView().getWebViewClient().shouldOverrideUrlLoading(web, StandIns.backend().url("pages/faq.html")));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void otherSitesOpenOutsideAndAFailedPictureLeavesThePage() {
        open("pages/bridge.html");
        WebView web = webViewOf(page.get());
        AppRule.drain();
        assertTrue(webView().getWebViewClient().shouldOverrideUrlLoading(web, "https://other.example/news.html"));
        assertEquals("https://other.example/news.html", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        loadsWithAFailedPicture(web);
    }

    @Test
    public void alipayAnswerReachesThePayPageOpenedBeforeTheMainScreen() {
        AppRule.storeLogin();
        CommonWebViewActivity.JsBridge bridge = open("pages/pay.html");
        // Nothing is asserted beyond payResult: the test passes once the pay-result page starts,
        // even though the main screen was never opened.
        bridge.order(order("P1", "alipay", StandIns.backend().url("pages/orders.html")));
        payResult();
    }

    @Test
    public void lifePageStaysWhenAPictureFailsAndAPhoneLinkHasNoApp() {
        LifeFragment life = tab(AppRule.main(), R.id.layout_property, LifeFragment.class);
        loadsWithAFailedPicture(life.getWebView());
        // checkActivities(true) makes Robolectric throw when no activity resolves a started
        // intent, so the tel: link must be handled without an app to dial.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(shadowOf(life.getWebView()).getWebViewClient().shouldOverrideUrlLoading(life.getWebView(), "tel:10086"));
    }

    /**
     * Taps the view with layoutId and returns the last fragment of the given type in the fragment
     * manager, or null when there is none.
     */
    private static <T extends Fragment> T tab(MainActivity main, int layoutId, Class<T> type) {
        main.findViewById(layoutId).performClick();
        AppRule.idle();
        T found = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) found = type.cast(f);
        }
        return found;
    }

    /** The page shows once loaded, and a picture that fails to load leaves it showing. */
    private static void loadsWithAFailedPicture(WebView web) {
        // Progress 100 marks the page load as finished before the error arrives.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        AppRule.idle();
        // isForMainFrame false makes this a sub-resource failure, which must leave the WebView
        // visible.
        WebResourceRequest picture = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(StandIns.backend().url("files/missing.png")); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        shadowOf(web).getWebViewClient().onReceivedError(web, picture, new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_FILE_NOT_FOUND; }
            public CharSequence getDescription() { return "net::ERR_FILE_NOT_FOUND"; }
        });
        AppRule.idle();
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    private PayReq wxPay;

    /**
     * Overwrites wxPay only when the latest request is a PayReq and returns the kept one, so once
     * a PayReq has been seen the result stays non-null.
     */
    private Object peekWx() {
        Object r = WXAPIFactory.takeLastRequest();
        if (r instanceof PayReq) wxPay = (PayReq) r;
        return wxPay;
    }

    /**
     * Builds the order JSON a pay page would pass to the bridge; subject and total are fixed, and
     * only the number, method and return URL vary.
     */
    private static String order(String no, String method, String back) {
        return "{\"order_no\":\"" + no + "\",\"subject\":\"物业费\",\"total_fee\":\"0.01\",\"pay_method\":\"" + method
                + "\",\"return_url\":\"" + back + "\"}";
    }

    /** The page the pay manager reopens with the pay result once Alipay answers. */
    private Intent payResult() {
        // app.next finds the next started activity of that class and app.last is its intent; the
        // extra marks it as a pay result.
        AppRule.await("pay result", () -> app.next(CommonWebViewActivity.class) != null);
        assertEquals("pay", app.last().getStringExtra("KEY_WEBURL_PAY_RESULT"));
        return app.last();
    }

    private CommonWebViewActivity.JsBridge open(String path) {
        // The URL goes in the key_weburl_code extra, and the page must load exactly that URL
        // before the bridge is fetched.
        Intent i = new Intent().setClassName("com.ralrolin.gzsh", CommonWebViewActivity.class.getName())
                .putExtra("key_weburl_code", StandIns.backend().url(path));
        page = Robolectric.buildActivity(CommonWebViewActivity.class, i).setup();
        AppRule.idle();
        assertEquals(StandIns.backend().url(path), webView().getLastLoadedUrl());
        return (CommonWebViewActivity.JsBridge) webView().getJavascriptInterface("GzAppJsCallJava");
    }

    private static WebView webViewOf(CommonWebViewActivity a) {
        return (WebView) a.findViewById(R.id.webview);
    }

    /**
     * Shadow of the WebView in page, so it always reads the activity that open built last.
     */
    private org.robolectric.shadows.ShadowWebView webView() {
        return shadowOf(webViewOf(page.get()));
    }

}
