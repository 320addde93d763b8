/*
 * Describes one house linked to an account: the building, unit and room, their ids, numbers and
 * names, owner, default and deleted markers, a resident alias, card count, mobile, and the
 * community, district, city and province. Most id and name getters replace null with "" and keep
 * it, so later reads return ""; id, mobile, created_at, resident_alias, building_no and unit_no
 * come back as stored. Setters store whatever they get, so setting null reverts a field until its
 * getter runs again.
 */
package com.ralrolin.biz.model.my;

import java.io.Serializable;

public class MyHouseManageModel implements Serializable {

    /**
     * The record id is a String while account_id is a primitive long that reads 0 until set.
     */
    private String id;
    private long account_id;
    private String building_id;
    private String building_no;
    private String building_name;
    private String unit_id;
    private String unit_no;
    private String unit_name;
    private String room_id;
    private String room_no;
    /**
     * These three markers are plain ints with no checks; unset they read 0, and any other value is
     * kept as given.
     */
    private int is_owner;
    private int is_default;
    private int is_deleted;
    private String resident_alias;

    /**
     * Reads 0 when not set; nothing here checks it against any card list.
     */
    private int card_count;
    private String mobile;
    /**
     * The region ids are ints that default to 0, whereas community_id is a String handled by the
     * null-to-empty getter.
     */
    private int district_id;
    private int city_id;
    private int province_id;
    private String community_id;
    private String community_name;
    private String district_name;
    private String city_name;
    private String province_name;

    /**
     * Kept as the raw string from the payload; no date parsing happens here.
     */
    private String created_at;

    public String getRoom_id() {
        // For example, a house whose room_id was never set returns "" here, and the field then
        // holds "" as well, so the null never appears again unless setRoom_id(null) is called.
        if (room_id == null) {
            room_id = "";
        }
        return room_id;
    }

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }

    public String getRoom_no() {
        if (room_no == null) {
            room_no = "";
        }
        return room_no;
    }

    public void setRoom_no(String room_no) {
        this.room_no = room_no;
    }

    public int getIs_owner() {
        return is_owner;
    }

    public void setIs_owner(int is_owner) {
        this.is_owner = is_owner;
    }

    public int getIs_default() {
        return is_default;
    }

    public void setIs_default(int is_default) {
        this.is_default = is_default;
    }

    public int getIs_deleted() {
        return is_deleted;
    }

    public void setIs_deleted(int is_deleted) {
        this.is_deleted = is_deleted;
    }

    public String getUnit_id() {
        if (unit_id == null) {
            unit_id = "";
        }
        return unit_id;
    }

    public void setUnit_id(String unit_id) {
        this.unit_id = unit_id;
    }

    /**
     * Same null-to-empty rule as the room getters, so display code can join unit and building
     * names without null checks.
     */
    public String getUnit_name() {
        if (unit_name == null) {
            unit_name = "";
        }
        return unit_name;
    }

    public void setUnit_name(String unit_name) {
        this.unit_name = unit_name;
    }

    public String getBuilding_id() {
        if (building_id == null) {
            building_id = "";
        }
        return building_id;
    }

    public void setBuilding_id(String building_id) {
        this.building_id = building_id;
    }

    public String getBuilding_name() {
        if (building_name == null) {
            building_name = "";
        }
        return building_name;
    }

    public void setBuilding_name(String building_name) {
        this.building_name = building_name;
    }

    /**
     * Community id is a String here, unlike the int ids of district, city and province, and so
     * gets the null-to-empty treatment.
     */
    public String getCommunity_id() {
        if (community_id == null) {
            community_id = "";
        }
        return community_id;
    }

    public void setCommunity_id(String community_id) {
        this.community_id = community_id;
    }

    public String getCommunity_name() {
        if (community_name == null) {
            community_name = "";
        }
        return community_name;
    }

    public void setCommunity_name(String community_name) {
        this.community_name = community_name;
    }

    /**
     * The district, city and province names follow the same rule, but their int ids have no such
     * handling since they can never be null.
     */
    public String getDistrict_name() {
        if (district_name == null) {
            district_name = "";
        }
        return district_name;
    }

    public void setDistrict_name(String district_name) {
        this.district_name = district_name;
    }

    public String getCity_name() {
        if (city_name == null) {
            city_name = "";
        }
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getProvince_name() {
        if (province_name == null) {
            province_name = "";
        }
        return province_name;
    }

    public void setProvince_name(String province_name) {
        this.province_name = province_name;
    }

    /**
     * Unlike the location getters, id is returned as stored and can be null.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returned as stored; null stays null.
     */
    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public long getAccount_id() {
        return account_id;
    }

    public void setAccount_id(long account_id) {
        this.account_id = account_id;
    }

    public int getDistrict_id() {
        return district_id;
    }

    public void setDistrict_id(int district_id) {
        this.district_id = district_id;
    }

    public int getCity_id() {
        return city_id;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public int getProvince_id() {
        return province_id;
    }

    public void setProvince_id(int province_id) {
        this.province_id = province_id;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    /**
     * The alias gets no null-to-empty treatment, so callers that show it must handle null
     * themselves.
     */
    public String getResident_alias() {
        return resident_alias;
    }

    public void setResident_alias(String resident_alias) {
        this.resident_alias = resident_alias;
    }

    /**
     * Primitive, so reads 0 when unset.
     */
    public int getCard_count() {
        return card_count;
    }

    public void setCard_count(int card_count) {
        this.card_count = card_count;
    }

    /**
     * Unlike building_id and building_name, the building number has no null handling and may come
     * back null.
     */
    public String getBuilding_no() {
        return building_no;
    }

    public void setBuilding_no(String building_no) {
        this.building_no = building_no;
    }

    /**
     * Likewise the unit number is returned as stored, so it can be null even when getUnit_id and
     * getUnit_name return "".
     */
    public String getUnit_no() {
        return unit_no;
    }

    public void setUnit_no(String unit_no) {
        this.unit_no = unit_no;
    }
}
