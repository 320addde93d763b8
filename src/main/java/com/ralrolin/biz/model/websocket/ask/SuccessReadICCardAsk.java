/*
 * Adds the card number to the shared door fields.
 */
package com.ralrolin.biz.model.websocket.ask;

/**
 * 门禁读卡成功
 */
public class SuccessReadICCardAsk extends BaseAsk {
    private String card_no;

    public String getCard_no() {
        return card_no;
    }
}
