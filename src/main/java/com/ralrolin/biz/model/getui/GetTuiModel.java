/*
 * Plain holder parsed from a push message; it has only getters, so values come from parsing alone.
 */
package com.ralrolin.biz.model.getui;

/**
 * A push payload: msgtype picks the handling (1-2 notices, 3-6 house rights, 7 broadcast, 8 call,
 * ...); msgbody carries the call for type 8.
 */
public class GetTuiModel {
    private int msgtype;
    private String title;
    private String content;
    /**
     * The id of the notice the push refers to.
     */
    private String noticeId;
    private String link_url;
    /**
     * Kept as a raw string. Type-8 call details must be parsed from it separately.
     */
    private String msgbody;

    public int getMsgtype() {
        return msgtype;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getNoticeId() {
        return noticeId;
    }

    public String getLink_url() {
        return link_url;
    }

    public String getMsgbody() {
        return msgbody;
    }
}
