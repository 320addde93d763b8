// Stand-in for the WeChat SDK's BaseResp: WeChat's answer to a request (0: done, -2: cancelled by the user).
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
    public int errCode;
}
