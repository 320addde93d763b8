package com.ralrolin.gzsh.service.bis.contact;

import java.io.Serializable;

/**
 * An invite of a person to a room (status 1, 2 added, 3 waiting); the invite list travels to
 * ContactsActivity in an Intent.
 */
public class InviteModel implements Serializable {
    private String id;
    private String alias;
    private String mobile;
    private int status;
    private String created_at;
    private String inviter_name;
    private String community_name;
    private String building_name;
    private String room_no;

    public String getId() {
        return id;
    }

    public String getAlias() {
        return alias;
    }

    public String getMobile() {
        return mobile;
    }

    public int getStatus() {
        return status;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getInviter_name() {
        return inviter_name;
    }

    public String getCommunity_name() {
        return community_name;
    }

    public String getBuilding_name() {
        return building_name;
    }

    public String getRoom_no() {
        return room_no;
    }
}
