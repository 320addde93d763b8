// Stand-in for the Weibo SDK's WeiboMultiMessage: text and page of a share.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public WebpageObject mediaObject;
}
