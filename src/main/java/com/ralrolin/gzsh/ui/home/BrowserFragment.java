/*
 * Hosts one WebView page, loaded from ApiConfig.NEIGHBOUR_URL plus the current user's token, under
 * a toolbar with a title and back navigation. Changes of page state arrive as what-codes on the
 * fragment's Handler. BrowserWebViewClient posts 200 on a main-frame error, JsInterface posts 500
 * when the page asks to be shareable, and 100 reveals the loaded page. The same handler is also
 * given to ProgressWebView. hasError is shared between these paths, so a finished load never hides
 * an error screen. Page scripts reach native code through JsInterface, and the share menu item
 * calls back into the page's shareRequest().
 */
package com.ralrolin.gzsh.ui.home;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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

import com.google.gson.Gson;
import com.ralrolin.biz.config.ApiConfig;
import com.ralrolin.biz.model.share.ShareModel;
import com.ralrolin.core.utils.ActivityUtils;
import com.ralrolin.core.utils.NetworkUtils;
import com.ralrolin.core.utils.StringUtils;
import com.ralrolin.gzsh.MainActivity;
import com.ralrolin.gzsh.R;
import com.ralrolin.gzsh.config.SessionManager;
import com.ralrolin.gzsh.eventbus.BaseEvent;
import com.ralrolin.gzsh.ui.activity.LoginActivity;
import com.ralrolin.gzsh.ui.activity.PropertyActivity;
import com.ralrolin.gzsh.ui.activity.ShareActivity;
import com.ralrolin.gzsh.ui.base.BaseFragment;
import com.ralrolin.gzsh.util.ViewUtil;
import com.ralrolin.gzsh.widget.ProgressWebView;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class BrowserFragment extends BaseFragment {
    private ProgressWebView webView;
    private FrameLayout contentLayout;
    private View loadingView;
    private View errorView;
    private String url;
    private String defaultTitle;// 默认title
    /**
     * Boxed Boolean read by onPageFinished; while true the page's own title replaces defaultTitle,
     * which stays the fallback for an empty title.
     */
    private Boolean useWebTitle;// 是否使用web上的title
    private ImageView loadingImage;
    private AnimationDrawable loadingAnimation;
    /**
     * Set by message 200 on a main-frame failure and cleared only by the retry button; while it is
     * set, message 100 leaves the error screen in place.
     */
    private boolean hasError;
    private TextView titleView;
    private TextView closeView;
    private HashMap<String, String> headers;
    Toolbar toolbar;

    /**
     * initView appends the session token to this, so url becomes NEIGHBOUR_URL followed by ?token=
     * and the token.
     */
    String baseUrl = ApiConfig.NEIGHBOUR_URL + "?token=";

    public BrowserFragment() {
        headers = new HashMap<String, String>();
        hasError = false;
        defaultTitle = "无标题";
        useWebTitle = true;
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        View view = inflater.inflate(R.layout.activity_brower, null);
        EventBus.getDefault().register(this);
        initView(view);
        return view;
    }

    /**
     * Reads getCurrentUser().getToken() before anything else, so a current user must exist when
     * the view is built. It then wires the toolbar, overlays and WebView, and starts the first
     * load behind the loading overlay.
     */
    private void initView( View rootView ) {
        String token = SessionManager.getInstance().getCurrentUser().getToken();
        baseUrl = baseUrl + token;

        url = baseUrl;
        defaultTitle = "邻里拼团";
        useWebTitle = true;
        webView = (ProgressWebView) rootView.findViewById(R.id.webview);
        contentLayout = (FrameLayout) rootView.findViewById(R.id.layout_content);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);

        closeView = (TextView) rootView.findViewById(R.id.tv_close);
        closeView.setVisibility(View.GONE);
        titleView.setText(defaultTitle);
        toolbar = (Toolbar) rootView.findViewById(R.id.id_toolbar);
        // The back icon starts hidden and is switched by the handler's 100 case and by
        // shouldOverrideUrlLoading according to WebView history.
        toolbar.setNavigationIcon(null);
        toolbar.setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                // Both the navigation icon and the close text step back one page and do nothing
                // when the WebView has no history.
                if( webView.canGoBack() ) {
                    webView.goBack();
                }
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                if( webView.canGoBack() ) {
                    webView.goBack();
                }
            }
        });

        // ViewUtil builds both overlays into contentLayout, and the numeric argument picks the
        // variant. Each view's tag carries its inner widget: the loading image here and the retry
        // button for errorView.
        this.errorView = ViewUtil.getNomalErrorInfoView(getActivity(), contentLayout, 12);
        this.loadingView = ViewUtil.getNomalErrorInfoView(getActivity(), contentLayout, 1);
        this.errorView.setVisibility(View.GONE);
        this.loadingView.setVisibility(View.GONE);
        this.loadingImage = (ImageView) this.loadingView.getTag();
        // Must run before any loadingAnimation.start() call, because this is where
        // loadingAnimation is assigned from the image background.
        startLoadingAnimation();
        ( (Button) this.errorView.getTag() ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // Retry only reloads when a network is connected. It resets hasError so the next
                // 100 message can reveal the page, and clears history so the reloaded page has no
                // back stack. Offline, it keeps the error screen showing.
                if( NetworkUtils.isNetworkConnected(BrowserFragment.this.getActivity()) ) {
                    errorView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.VISIBLE);
                    loadingAnimation.start();
                    webView.setVisibility(View.INVISIBLE);
                    hasError = false;
                    webView.clearHistory();
                    webView.loadUrl(url);
                } else {
                    errorView.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                    webView.setVisibility(View.INVISIBLE);
                }
            }
        });

        // ProgressWebView gets the same handler that the client and JsInterface post to, so every
        // overlay and toolbar change runs through one switch.
        webView.setHandler(handler);
        WebSettings settings;
        settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLightTouchEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        // Navigation, title and error callbacks go through BrowserWebViewClient, and page scripts
        // call JsInterface through the window object GzAppJsCallJava.
        webView.setWebViewClient(new BrowserWebViewClient(this));
        webView.addJavascriptInterface(new JsInterface(), "GzAppJsCallJava");
        this.errorView.setVisibility(View.GONE);
        // The page stays INVISIBLE behind the loading overlay until the handler's 100 case swaps
        // the two.
        this.loadingView.setVisibility(View.VISIBLE);
        this.loadingAnimation.start();
        this.webView.setVisibility(View.INVISIBLE);
        webView.loadUrl(url);
    }



    /**
     * Takes the AnimationDrawable from the loading image's background and defers its start to the
     * image's message queue through post(), instead of starting it in the current call.
     */
    private void startLoadingAnimation() {
        loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
        loadingImage.post(new Runnable() {
            public void run() {
                loadingAnimation.start();
            }
        });
    }

    /**
     * Created at field initialisation, so it is bound to the looper of the thread that constructs
     * the fragment. 100 reveals a loaded page, 200 shows the error screen, and 500 installs the
     * share menu.
     */
    private Handler handler = new Handler() {
        public void handleMessage( android.os.Message msg ) {
            super.handleMessage(msg);

            switch ( msg.what ) {
                // A completion is ignored while hasError is set, so a failed page that still
                // reports completion keeps the error screen.
                case 100:if ( !BrowserFragment.this.hasError ) {
                    errorView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);
                    loadingAnimation.stop();
                    webView.setVisibility(View.VISIBLE);
                    // The icon follows history: none on the first page, and btn_return once there
                    // is a page to go back to.
                    if( webView != null && !( webView.canGoBack() ) ) {
                        toolbar.setNavigationIcon(null);
                    }
                    if( webView.canGoBack() ) {
                        toolbar.setNavigationIcon(R.drawable.btn_return);
                    }
                }
                    break;
                case 200:
                    hasError = true;
                    errorView.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.INVISIBLE);
                    loadingView.setVisibility(View.GONE);
                    loadingAnimation.stop();
                    break;
                case 400:
                    if ( hasError ) {
                    }
                    break;
                // Sent by setPageShareable. Clearing the menu first stops repeated requests from
                // inflating the share item more than once.
                case 500:
                    toolbar.getMenu().clear();
                    toolbar.inflateMenu(R.menu.menu_share);
                    toolbar.setOnMenuItemClickListener(menuItemListener);
                    break;
            }
        }
    };

    private Toolbar.OnMenuItemClickListener menuItemListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick( MenuItem menuItem ) {
            switch ( menuItem.getItemId() ) {
                case R.id.action_share:
                    // Sharing is driven by the page: shareRequest() is a script function on the
                    // loaded page, which can answer through JsInterface.shareWith.
                    webView.loadUrl("javascript:shareRequest()");
                    break;
            }
            return true;
        }
    };


    /**
     * Static, holding the fragment weakly, so the WebView that keeps this client does not keep a
     * destroyed fragment alive. Every callback drops its work once the reference is cleared.
     */
    private static class BrowserWebViewClient extends WebViewClient {
        private WeakReference<BrowserFragment> fragmentRef;

        public BrowserWebViewClient( BrowserFragment fragment ) {
            fragmentRef = new WeakReference(fragment);
        }

        /**
         * Returning true stops the WebView from loading the URL, and false lets it load in place.
         * mailto:, geo: and tel: links, and web URLs that ApiConfig.isOwnHost rejects against the
         * fragment's url, are handed to another app through ACTION_VIEW. For example, a tel: link
         * leaves the WebView, while a page on the own host stays. When the fragment is gone, every
         * URL is blocked.
         */
        @Override
        public boolean shouldOverrideUrlLoading( WebView view, String url ) {
            final BrowserFragment fragment = fragmentRef.get();
            if( fragment != null ) {
                if ( url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")
                        || ( NetworkUtils.isUrl(url) && !ApiConfig.isOwnHost(url, fragment.url) ) ) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    ActivityUtils.startActivity(fragment.getActivity(), intent);
                } else {
                    // History is read before the new page commits, so leaving the first page still
                    // shows no back icon at this point.
                    if( fragment.webView.canGoBack() ) {
                        fragment.toolbar.setNavigationIcon(R.drawable.btn_return);
                    } else {
                        fragment.toolbar.setNavigationIcon(null);
                    }
                    return false;
                }
            }
            return true;
        }

        @Override
        public void onPageStarted( WebView view, String url, Bitmap favicon ) {
        }

        /**
         * The title is read on the callback thread and set on the label through runOnUiThread; a
         * null or empty title falls back to defaultTitle.
         */
        public void onPageFinished( WebView view, String url ) {
            final BrowserFragment fragment = fragmentRef.get();
            if( fragment != null && fragment.useWebTitle ) {
                final String title = view.getTitle();
                fragment.getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        if ( TextUtils.isEmpty(title) ) {
                            fragment.titleView.setText(fragment.defaultTitle);
                        } else {
                            fragment.titleView.setText(title);
                        }

                    }
                });
            }
        }

        @TargetApi(23)
        public void onReceivedError( WebView view, WebResourceRequest request, WebResourceError error ) {
            String url = "" + request.getUrl();
            String des = "" + error.getDescription();
            // Only a main-frame error fails the page. super passes a main-frame error on to the
            // older callback below, which reports it too, so the branch reporting it leaves super out.
            if ( !request.isForMainFrame() || ( error.getErrorCode() == -6 && des.contains("ERR_CONNECTION_REFUSED") && !StringUtils.isEmpty(url) && url.contains("127.0.0.1") ) ) {
                super.onReceivedError(view, request, error);
            } else {
                BrowserFragment fragment = fragmentRef.get();
                if( fragment != null ) {
                    if ( fragment.handler != null ) {
                        android.os.Message message = new android.os.Message();
                        message.what = 200;
                        fragment.handler.sendMessage(message);
                    }
                }
            }
        }

        public void onReceivedHttpError( WebView view, WebResourceRequest request, WebResourceResponse errorResponse ) {
            super.onReceivedHttpError(view, request, errorResponse);
        }

        /**
         * Posts 200 for every error it receives, before passing the error on to super; on newer
         * platforms the callback above also reaches it through super.
         */
        public void onReceivedError( WebView view, int errorCode, String description, String failingUrl ) {
            BrowserFragment fragment = fragmentRef.get();
            if( fragment != null ) {
                if ( fragment.handler != null ) {
                    android.os.Message message = new android.os.Message();
                    message.what = 200;
                    fragment.handler.sendMessage(message);
                }

            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }


    /**
     * Destroys the WebView after taking it out of contentLayout, and ends the EventBus
     * subscription made in onCreateView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if ( webView != null ) {
            contentLayout.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        }
        EventBus.getDefault().unregister(this);

    }

    public void onEventMainThread( BaseEvent baseEvent ) {
        if( baseEvent != null ) {
            if( baseEvent != null && baseEvent.getKey().equals("event_bus_tag_weilian_fresh") ) {

            }
        }
    }

    /**
     * Loads another URL into this page, and does nothing before the view exists or when the URL is
     * empty.
     */
    public void gotoWebUrl(String url) {
        if ( webView != null ) {
            if ( !StringUtils.isEmpty(url) ) {
                webView.loadUrl(url);
            }
        }
    }

    // H5给Android交互
    public final class JsInterface {

        /**
         * Interface methods run on the WebView's JavaScript thread, not the main thread, which is
         * why the ones that touch views go through handler. This one only broadcasts the open-door
         * event.
         */
        @JavascriptInterface
        public void goToOpenDoor() {
            EventBus.getDefault().post(new BaseEvent("event_bus_GO_TO_OPEN_DOOR"));
        }

        /**
         * A non-empty content string is parsed as JSON into ShareModel and attached as the
         * SHARE_BIND_MODEL extra; empty content opens ShareActivity with no model.
         */
        @JavascriptInterface
        public void shareWith(String content) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), ShareActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if( !TextUtils.isEmpty(content) ) {
                Gson gson = new Gson();
                ShareModel infoModel = gson.fromJson(content, ShareModel.class);
                intent.putExtra("SHARE_BIND_MODEL", infoModel);
            }
            ActivityUtils.startActivity(getActivity(), intent);
        }

        /**
         * Returns the current user as JSON when logged in. Otherwise it returns an empty string
         * and posts a LoginActivity launch that carries the current page URL under
         * key_fragment_url and the NEIGHBOUR fragment enum.
         */
        @JavascriptInterface
        public String getUserMessage() {
            String userMsg = "";

            if( !SessionManager.getInstance().isUserLogin() ) {
                // 去登陆
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(getContext(), LoginActivity.class);
                        if ( webView != null ) {
                            intent.putExtra("key_fragment_url", webView.getUrl());
                        }
                        intent.putExtra("fragment", MainActivity.FragmentEnum.NEIGHBOUR);
                        ActivityUtils.startActivity(getContext(), intent);
                    }
                });
            } else {
                Gson gson = new Gson();
                userMsg = gson.toJson(SessionManager.getInstance().getCurrentUser());
            }

            return userMsg;
        }

        @JavascriptInterface
        public void goToProperty() {
            ActivityUtils.startActivity(getActivity(), new Intent(getActivity(), PropertyActivity.class));
        }

        /**
         * Goes through message 500 because toolbar menus have to be changed on the UI thread, not
         * on the script thread that calls this.
         */
        @JavascriptInterface
        public void setPageShareable() {
            Message message = new Message();
            message.what = 500;
            message.obj = true;
            handler.sendMessage(message);
        }
    }

    /**
     * Steps back one page when history exists and reports whether it did, so a caller can run its
     * own back handling on false.
     */
    public boolean goback() {
        boolean back = false;
        if( webView.canGoBack() ) {
            webView.goBack();
            back = true;
        } else {
            back = false;
        }
        return back;
    }
}
