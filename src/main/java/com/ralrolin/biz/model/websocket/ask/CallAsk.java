/*
 * Carries a call request on top of BaseAsk: community and room ids as nullable Long values, plus a
 * photo URL.
 */
package com.ralrolin.biz.model.websocket.ask;

public class CallAsk extends BaseAsk {
    private Long community_id;
    private String photo_url;
    private Long room_id;

    public Long getCommunity_id() {
        return community_id;
    }

    public void setCommunity_id(Long community_id) {
        this.community_id = community_id;
    }

    /**
     * A null URL reads as the empty string and is stored back; the two ids have no such default.
     */
    public String getPhoto_url() {
        if (photo_url == null) {
            photo_url = "";
        }
        return photo_url;
    }

    public void setPhoto_url(String photo_url) {
        this.photo_url = photo_url;
    }

    public Long getRoom_id() {
        return room_id;
    }

    public void setRoom_id(Long room_id) {
        this.room_id = room_id;
    }
}
