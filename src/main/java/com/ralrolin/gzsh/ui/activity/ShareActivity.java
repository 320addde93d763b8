/*
 * A share sheet that sends a ShareModel to WeChat chat, WeChat Moments, QQ or Sina Weibo through
 * each platform's SDK. The model comes from the extra "SHARE_BIND_MODEL", or is built from string
 * resources and a fixed URL when the extra is absent. onClick records the chosen platform before
 * calling its share method, and onActivityResult uses that record to hand results to the QQ
 * listener only. Weibo replies arrive through handleWeiboResponse in initViews and onNewIntent,
 * which call onResponse; QQ replies reach QqShareListener. Both show a success, cancel or failure
 * message.
 */
package com.ralrolin.gzsh.ui.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.ralrolin.biz.model.share.ShareModel;
import com.ralrolin.gzsh.R;
import com.ralrolin.gzsh.ui.base.BaseActivity;
import com.ralrolin.gzsh.util.TokenStore;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class ShareActivity extends BaseActivity implements View.OnClickListener, IWeiboHandler.Response {

    private IWeiboShareAPI weiboApi;
    private Tencent tencent;// 腾讯接口
    private IWXAPI wxApi;

    private QqShareListener qqListener;
    private ShareModel shareModel;

    private View mainLayout, wxLayout, qqLayout, sinaLayout, wxCircleLayout;
    /**
     * -1 means nothing chosen; 0 WeChat, 1 QQ, 2 Weibo and 3 Moments. It is reset on every click.
     */
    private int selectedPlatform = -1;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_share);
        // A touch outside the sheet closes it, like a tap on layout_main or layout_exit.
        setFinishOnTouchOutside(true);

        shareModel = (ShareModel) getIntent().getSerializableExtra("SHARE_BIND_MODEL");
        // Without the extra, every platform shares the default title, description and URL.
        if (shareModel == null) {
            shareModel = new ShareModel();
            shareModel.setTitle(getString(R.string.txt_share_title));
            shareModel.setDesc(getString(R.string.txt_share_content));
            shareModel.setUrl("http://m.community.example/");
        }

        bindViews();

        // Passing the launching intent means a Weibo reply that starts this activity is handled
        // through onResponse.
        weiboApi = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        weiboApi.registerApp();
        weiboApi.handleWeiboResponse(getIntent(), this);
    }

    private void bindViews() {
        mainLayout = findViewById(R.id.layout_main);
        wxLayout = findViewById(R.id.layout_wx);
        qqLayout = findViewById(R.id.layout_qq);
        sinaLayout = findViewById(R.id.layout_sina);
        wxCircleLayout = findViewById(R.id.layout_wx_circle);

        mainLayout.setOnClickListener(this);
        wxLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
        sinaLayout.setOnClickListener(this);
        wxCircleLayout.setOnClickListener(this);
        findViewById(R.id.layout_exit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        selectedPlatform = -1;
        switch (v.getId()) {
            case R.id.layout_main:
                finish();
                break;
            case R.id.layout_wx:
                selectedPlatform = 0;
                shareToWeChat(0);// 0 微信, 1 朋友圈
                break;
            case R.id.layout_qq:
                selectedPlatform = 1;
                shareToQQ();
                break;
            case R.id.layout_sina:
                selectedPlatform = 2;
                shareToWeibo();
                break;
            case R.id.layout_wx_circle:
                selectedPlatform = 3;
                shareToWeChat(1);// 0 微信, 1 朋友圈
                break;
            case R.id.layout_exit:
                finish();
                break;
        }
    }

    /**
     * 分享到新浪微博
     */
    private void shareToWeibo() {
        WeiboMultiMessage message = new WeiboMultiMessage();

        TextObject textObject = new TextObject();
        textObject.text = shareModel.getDesc();
        message.textObject = textObject;
        // The webpage object carries the link, title and thumbnail; the text object carries only
        // the description.
        message.mediaObject = buildWeiboWebpage();

        // 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = message;

        AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");

        // When no token is stored an empty string is sent. A token gained in onComplete is written
        // back through TokenStore, so later shares reuse it.
        Oauth2AccessToken accessToken = TokenStore.readAccessToken(getApplicationContext());
        String token = "";
        if (accessToken != null) {
            token = accessToken.getToken();
        }
        weiboApi.sendRequest(this, request, authInfo, token, new WeiboAuthListener() {

            @Override
            public void onWeiboException(WeiboException arg0) {
            }

            @Override
            public void onComplete(Bundle bundle) {
                Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(bundle);
                TokenStore.writeAccessToken(getApplicationContext(), accessToken);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private WebpageObject buildWeiboWebpage() {
        WebpageObject mediaObject = new WebpageObject();
        // Each share gets a freshly generated identify value.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = shareModel.getTitle();
        mediaObject.description = shareModel.getDesc();

        // The app icon resource is decoded as the thumbnail, as in the WeChat share.
        mediaObject.setThumbImage(BitmapFactory.decodeResource(getResources(), R.drawable.icon));
        mediaObject.actionUrl = shareModel.getUrl();
        mediaObject.defaultText = shareModel.getDesc();
        return mediaObject;
    }

    /**
     * @param flag 0 微信, 1 朋友圈
     */
    private void shareToWeChat(int flag) {
        // The API is created and registered on every share, not once per activity.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        wxApi.registerApp("YOUR_WX_APP_ID");
        // Without the WeChat app installed, only a message is shown and nothing is sent.
        if (!wxApi.isWXAppInstalled()) {
            showMessage("您还未安装微信客户端");
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = shareModel.getUrl();
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = shareModel.getTitle();
            msg.description = shareModel.getDesc();
            msg.setThumbImage(BitmapFactory.decodeResource(getResources(), R.drawable.icon));
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // 用来唯一标识本次请求
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = flag;// 0 微信, 1 朋友圈
            wxApi.sendReq(req);
        }
    }

    private void shareToQQ() {
        // A new listener is made for each share, and onActivityResult passes results to the
        // current one.
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        qqListener = new QqShareListener();

        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title",
                shareModel.getTitle());
        params.putString("summary",
                shareModel.getDesc());
        params.putString("targetUrl",
                shareModel.getUrl());
        params.putString("imageUrl",
                "http://appdownload.community.example/images/logo.png");
        tencent.shareToQQ(this, params, qqListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are routed only when QQ was the last choice; for other platforms they are
        // ignored.
        if (selectedPlatform == 1) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }
    }

    /**
     * Turns QQ's completion, error and cancel callbacks into the same success, failure and cancel
     * messages the Weibo path uses.
     */
    private class QqShareListener implements IUiListener {
        @Override
        public void onComplete(Object o) {
            showMessage(R.string.txt_share_errcode_success);
        }

        @Override
        public void onError(UiError uiError) {
            showMessage(R.string.txt_share_errcode_faile);
        }

        @Override
        public void onCancel() {
            showMessage(R.string.txt_share_errcode_cancel);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // 从微博返回到当前应用时，在此接收微博客户端返回的数据，结果回调到 onResponse
        weiboApi.handleWeiboResponse(intent, this);
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        if (baseResp != null) {
            switch (baseResp.errCode) {
                case 0:
                    showMessage(R.string.txt_share_errcode_success);
                    break;
                case 1:
                    showMessage(R.string.txt_share_errcode_cancel);
                    break;
                case 2:
                    showMessage(R.string.txt_share_errcode_faile);
                    break;
            }
        }
    }
}
