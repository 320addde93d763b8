/*
 * Shows a web page in a WebView under a custom title bar, switching between a spinning loading
 * panel, an error panel and the page itself. initViews loads the local HTML file from
 * DynamicResource, and a retry loads ApiConfig.LIFE_URL. The client reports load errors to the
 * shared handler, which the web view is also given. Handler messages drive the panels and title
 * bar, and a per-url title map and the loadFailed flag are shared between them. An EventBus
 * refresh event reloads the local file; the fragment registers after its views exist and
 * unregisters on destroy.
 */
package com.ralrolin.gzsh.ui.home;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralrolin.biz.config.ApiConfig;
import com.ralrolin.core.utils.ActivityUtils;
import com.ralrolin.core.utils.NetworkUtils;
import com.ralrolin.gzsh.R;
import com.ralrolin.gzsh.eventbus.BaseEvent;
import com.ralrolin.gzsh.service.dynamic.DynamicResource;
import com.ralrolin.gzsh.ui.activity.CaptureActivity;
import com.ralrolin.gzsh.ui.base.BaseFragment;
import com.ralrolin.gzsh.ui.commonView.CustomTitleBar;
import com.ralrolin.gzsh.util.ViewUtil;
import com.ralrolin.gzsh.widget.ProgressWebView;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.HashMap;

import de.greenrobot.event.EventBus;

public class LifeFragment extends BaseFragment {

    private ProgressWebView webView;
    private CustomTitleBar titleBar;

    private FrameLayout contentLayout;
    private View errorView;
    private View loadingView;
    private ImageView loadingIcon;
    private ObjectAnimator rotateAnimator;
    /**
     * Local file url built from the current DynamicResource path; recomputed on each refresh
     * event.
     */
    private String url = "";
    private String title = "";
    /**
     * Set only by message 200 and cleared only by the retry button; while it is true, messages 100
     * and 400 leave the panels and title untouched.
     */
    private boolean loadFailed = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_life, null);
        initViews(rootView);
        // Registered after initViews so a refresh event never reaches a null webView.
        EventBus.getDefault().register(this);
        return rootView;
    }

    private void initViews(View rootView) {

        url = "file://" + DynamicResource.get().getCurrentH5PathHtml();
        title = getString(R.string.txt_bottom_bar_life);

        titleBar = (CustomTitleBar) rootView.findViewById(R.id.view_titleBar);
        webView = (ProgressWebView) rootView.findViewById(R.id.webview);
        contentLayout = (FrameLayout) rootView.findViewById(R.id.layout_content);
        titleBar.setCenterText(title);
        // Starting state for the root page: no back button, and the right button opens the capture
        // screen.
        titleBar.setLeftButtonStyle(CustomTitleBar.STYLES_LEFT_BUTTON.TYPE_INVISIBLE);
        titleBar.setRightButtonStyle(CustomTitleBar.STYLES_RIGHT_BUTTON.TYPE_CAPTURE);
        titleBar.setOnTitleClickListener(new CustomTitleBar.TitleClickListener() {

            @Override
            public void onClick(View view, CustomTitleBar.TITLE_CHILDVIEW_FLAG clickFlag) {
                switch (clickFlag) {
                    case CHILD_LEFT_BUTTON:
                        // Without history nothing happens; otherwise both panels are hidden and
                        // the spinner stopped so the previous page shows at once.
                        if (webView.canGoBack()) {
                            webView.goBack();
                            errorView.setVisibility(View.GONE);
                            loadingView.setVisibility(View.GONE);
                            rotateAnimator.cancel();
                            webView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case CHILD_RIGHT_BUTTON:
                        if (titleBar.getRightButtonStyles() == CustomTitleBar.STYLES_RIGHT_BUTTON.TYPE_CAPTURE) {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), CaptureActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // Started with request code 10001; FLAG_ACTIVITY_CLEAR_TOP reuses an
                            // existing capture screen on the back stack.
                            ActivityUtils.startActivityForResultSafely(getActivity(), intent, 10001);
                        } else if (titleBar.getRightButtonStyles() == CustomTitleBar.STYLES_RIGHT_BUTTON.TYPE_SHARE) {
                            // Runs the page's own shareRequest function; this style is set only by
                            // message 500.
                            webView.loadUrl("javascript:shareRequest()");
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        // Both panels are built inside contentLayout; their tags hold the retry Button and the
        // spinner ImageView read below.
        errorView = ViewUtil.getNomalErrorInfoView(getContext(), contentLayout, 3);
        loadingView = ViewUtil.getNomalErrorInfoView(getContext(), contentLayout, 1);
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);

        // Must come before initAnimator, which binds the animator to this icon.
        loadingIcon = (ImageView) loadingView.getTag();

        initAnimator();

        ((Button) errorView.getTag()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A retry without network just shows the error panel again; with network it loads
                // the remote page, not the local file.
                if (NetworkUtils.isNetworkConnected(getContext())) {
                    errorView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.VISIBLE);
                    rotateAnimator.start();
                    webView.setVisibility(View.INVISIBLE);
                    // Cleared before loading so the coming message 100 is no longer ignored.
                    loadFailed = false;
                    // Dropping history makes canGoBack false, so message 100 resets the title bar
                    // to its root state.
                    webView.clearHistory();
                    webView.loadUrl(ApiConfig.LIFE_URL);
                } else {
                    errorView.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                    webView.setVisibility(View.INVISIBLE);
                }
            }
        });

        // The same handler also receives this fragment's WebViewClient errors.
        webView.setHandler(handler);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLightTouchEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webView.setWebViewClient(new LifeWebViewClient());

        // Initial state: spinner shown, page INVISIBLE (still laid out) until message 100 reveals
        // it.
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        rotateAnimator.start();
        webView.setVisibility(View.INVISIBLE);

        webView.loadUrl(url);

    }

    private void initAnimator() {

        // Turns the icon a full 360 degrees each second without end; it is cancelled on messages
        // 100 and 200 and on back navigation.
        rotateAnimator = ObjectAnimator.ofFloat(loadingIcon,
                "rotation", new float[]{0.0F, 360.0F});
        rotateAnimator.setDuration(1000L);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);

    }

    private class LifeWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only these schemes are handed to another app (nothing happens if none can handle
            // them). Every other url loads here, and true is always returned.
            if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                ActivityUtils.startActivity(getActivity(), intent);
            } else {
                webView.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap icon) {

        }

        @Override
        public void onPageFinished(WebView view, String url) {

        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only a main-frame error fails the page; super passes one on to the older callback
            // below, which would report it a second time.
            if (handler != null && request.isForMainFrame()) {
                Message message = new Message();
                message.what = 200;
                handler.sendMessage(message);
            } else {
                super.onReceivedError(view, request, error);
            }
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // HTTP error statuses do not fail the page; the error panel is not shown for them.
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // This older callback sends 200 for any error it receives, so the error panel replaces
            // the page.
            if (handler != null) {
                Message message = new Message();
                message.what = 200;
                handler.sendMessage(message);
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

    }

    // Page titles reported by the web page, keyed by page url
    private HashMap<String, String> pageTitles = new HashMap<>();

    // 100: page loaded, 200: load error, 400: page title received, 500: show or hide the share button
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // After the fragment is detached getActivity is null and every message is dropped.
            if (getActivity() != null) {
                switch (msg.what) {

                    case 100:
                        if (loadFailed == false) {
                            errorView.setVisibility(View.GONE);
                            loadingView.setVisibility(View.GONE);
                            rotateAnimator.cancel();
                            webView.setVisibility(View.VISIBLE);

                            // Shows the stored title for the current url, or the fragment's
                            // default when none is stored.
                            updateTitle(0, "");

                            // At the root page the title bar returns to its starting state; deeper
                            // pages get a back button.
                            if (webView != null && !webView.canGoBack()) {
                                titleBar.setCenterText(title);
                                titleBar.setLeftButtonStyle(CustomTitleBar.STYLES_LEFT_BUTTON.TYPE_INVISIBLE);
                                titleBar.setRightButtonStyle(CustomTitleBar.STYLES_RIGHT_BUTTON.TYPE_CAPTURE);
                            }
                            if (webView.canGoBack()) {
                                titleBar.setLeftButtonStyle(CustomTitleBar.STYLES_LEFT_BUTTON.TYPE_BACK);
                            }
                        }
                        break;
                    case 200:
                        // Ignoring later 100 and 400 messages keeps the error panel in front until
                        // a retry.
                        loadFailed = true;
                        errorView.setVisibility(View.VISIBLE);
                        webView.setVisibility(View.INVISIBLE);
                        loadingView.setVisibility(View.GONE);
                        rotateAnimator.cancel();
                        break;
                    case 400:
                        if (loadFailed == false) {
                            // Only the first title reported for a url is stored; the bar shows the
                            // new title only when there is history to go back to.
                            updateTitle(1, (String) msg.obj);
                            if (webView != null && webView.canGoBack()) {
                                titleBar.setCenterText((String) msg.obj);
                                titleBar.setLeftButtonStyle(CustomTitleBar.STYLES_LEFT_BUTTON.TYPE_BACK);
                                titleBar.setRightButtonStyle(CustomTitleBar.STYLES_RIGHT_BUTTON.TYPE_CAPTURE);
                            } else {
                                // On the root page the page's own title is ignored in favour of
                                // the fragment's default title.
                                titleBar.setCenterText(title);
                                titleBar.setLeftButtonStyle(CustomTitleBar.STYLES_LEFT_BUTTON.TYPE_INVISIBLE);
                                titleBar.setRightButtonStyle(CustomTitleBar.STYLES_RIGHT_BUTTON.TYPE_CAPTURE);
                            }
                        }
                        break;
                    case 500:
                        // msg.obj must be a Boolean; a null obj throws on unboxing.
                        boolean showIt = (Boolean) msg.obj;
                        if (showIt) {
                            titleBar.setRightButtonStyle(CustomTitleBar.STYLES_RIGHT_BUTTON.TYPE_SHARE);
                        } else {
                            titleBar.setRightButtonStyle(CustomTitleBar.STYLES_RIGHT_BUTTON.TYPE_INVISIBLE);
                        }
                        break;
                    default:
                        break;
                }
            }
        }

    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Detaching the web view from its parent before destroy keeps it out of the view tree
            // once released.
            contentLayout.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        }
        // Pairs with the register call in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    public ProgressWebView getWebView() {
        return webView;
    }

    public void webBack() {
        if (webView != null) {
            webView.goBack();
        }
    }

    // type 0: show the stored title of the current page, type 1: store the title of the current page
    private void updateTitle(int type, String pageTitle) {
        switch (type) {
            case 0:
                String title = pageTitles.get(webView.getUrl());
                // An empty stored title counts as missing, so the default title is shown.
                if (title == null || title.equals("")) {
                    titleBar.setCenterText(this.title);
                } else {
                    titleBar.setCenterText(title);
                }
                break;
            case 1:
                // containsKey makes the first stored title for a url final.
                if (!pageTitles.containsKey(webView.getUrl())) {
                    pageTitles.put(webView.getUrl(), pageTitle);
                }
                break;
        }
    }

    public void onEventMainThread(BaseEvent event) {
        if (event != null) {
            // Only this key triggers a reload; events with any other key are ignored.
            if (event.getKey().equals("event_bus_tag_refresh_webview")) {
                // Recomputed because DynamicResource may now point at a different HTML path.
                url = "file://" + DynamicResource.get().getCurrentH5PathHtml();
                // History is cleared before the reload so back navigation cannot return to pages
                // from the old path.
                webView.clearHistory();
                webView.loadUrl(url);
            }
        }
    }

}
