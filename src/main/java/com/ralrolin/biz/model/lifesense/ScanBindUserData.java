/*
 * Read-only room and resident data returned by a scan bind. It is Serializable so it can travel in
 * an Intent.
 */
package com.ralrolin.biz.model.lifesense;

import java.io.Serializable;

/**
 * The room a scanned short link binds the user to; travels to the scan result screen in an Intent.
 */
public class ScanBindUserData implements Serializable {
    private String resident_id;
    private String room_id;
    private String room_no;
    /**
     * is_owner, is_default and is_deleted are int flags as sent; absent values read as 0.
     */
    private int is_owner;
    private int is_default;
    private int is_deleted;
    private String unit_id;
    private int unit_no;
    private String building_id;
    private int building_no;
    private String building_name;
    private String community_id;
    private String community_name;
    private String city_name;
    private String province_name;
    /**
     * Count of gates the room can use. An absent value reads as 0.
     */
    private int gate_count;

    public String getResident_id() {
        return resident_id;
    }

    public String getRoom_id() {
        return room_id;
    }

    public String getRoom_no() {
        return room_no;
    }

    public int getIs_owner() {
        return is_owner;
    }

    public int getIs_default() {
        return is_default;
    }

    public int getIs_deleted() {
        return is_deleted;
    }

    public String getUnit_id() {
        return unit_id;
    }

    public int getUnit_no() {
        return unit_no;
    }

    public String getBuilding_id() {
        return building_id;
    }

    public int getBuilding_no() {
        return building_no;
    }

    public String getBuilding_name() {
        return building_name;
    }

    public String getCommunity_id() {
        return community_id;
    }

    public String getCommunity_name() {
        return community_name;
    }

    public String getCity_name() {
        return city_name;
    }

    public String getProvince_name() {
        return province_name;
    }

    public int getGate_count() {
        return gate_count;
    }

    /**
     * Community, building and room number, as SessionManager.getAddress builds a house's address.
     */
    public String getAddress(ScanBindUserData data) {
        // Uses the argument, not this object, and joins the parts with no separator or unit name.
        // Community "A", building "B" and room "101" give "AB101". A null part appears as "null".
        return data.getCommunity_name() + data.getBuilding_name() + data.getRoom_no();
    }
}
