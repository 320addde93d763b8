/*
 * Carries a cancel-call request's community id as a String, unlike CallAsk's Long.
 */
package com.ralrolin.biz.model.websocket.ask;

/**
 * 取消呼叫
 */
public class CancelCallAsk extends BaseAsk {
    private String community_id;

    public String getCommunity_id() {
        return community_id;
    }

    public void setCommunity_id(String community_id) {
        this.community_id = community_id;
    }
}
