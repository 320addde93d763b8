/*
 * Adds the url field to the envelope. Read it only after getCode shows success.
 */
package com.ralrolin.biz.model.account;

import com.ralrolin.biz.model.BaseResult;

/**
 * Route reply: code 0 and the websocket URL of the door server in url.
 */
public class WebSocketUrlResultData extends BaseResult {
    private String url;

    public String getUrl() {
        return url;
    }
}
