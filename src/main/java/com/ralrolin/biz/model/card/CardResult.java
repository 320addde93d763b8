/*
 * Read-only card entry; card_no is the value CardService.deleteCard and deleteCards take.
 * created_at stays a string as sent.
 */
package com.ralrolin.biz.model.card;

/**
 * One IC/ID card of a room.
 */
public class CardResult {
    private String card_no;
    private String card_desc;
    private String created_at;

    public String getCard_no() {
        return card_no;
    }

    public String getCard_desc() {
        return card_desc;
    }

    public String getCreated_at() {
        return created_at;
    }
}
