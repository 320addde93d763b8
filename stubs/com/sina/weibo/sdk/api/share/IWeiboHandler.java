// Stand-in for the Weibo SDK's IWeiboHandler: receives Weibo's reply.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse response);
    }
}
