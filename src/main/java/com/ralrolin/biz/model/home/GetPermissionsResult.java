/*
 * Holds a room password and three counts: room cards, invitees and a card confine value. It
 * extends BaseResult yet is carried as the data of GetPermissionsResultData, so it has result
 * fields of its own.
 */
package com.ralrolin.biz.model.home;

import com.ralrolin.biz.model.BaseResult;

public class GetPermissionsResult extends BaseResult {
    private String room_pwd;
    /**
     * The three counts are primitive ints and read 0 when never set, so an absent value cannot be
     * told apart from a real zero.
     */
    private int room_card_total;
    private int invitee_total;
    private int card_confine;

    public String getRoom_pwd() {
        return room_pwd;
    }

    public void setRoom_pwd(String room_pwd) {
        this.room_pwd = room_pwd;
    }

    public int getRoom_card_total() {
        return room_card_total;
    }

    public void setRoom_card_total(int room_card_total) {
        this.room_card_total = room_card_total;
    }

    public int getInvitee_total() {
        return invitee_total;
    }

    public void setInvitee_total(int invitee_total) {
        this.invitee_total = invitee_total;
    }

    public int getCard_confine() {
        return card_confine;
    }

    public void setCard_confine(int card_confine) {
        this.card_confine = card_confine;
    }
}
