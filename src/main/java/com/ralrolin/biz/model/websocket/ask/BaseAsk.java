/*
 * Fields shared by every message the door server pushes. It is parsed only, with no setters.
 */
package com.ralrolin.biz.model.websocket.ask;

/**
 * 门禁服务器主动发来的消息的公共字段
 */
public class BaseAsk {
    private String session_id;
    /**
     * Boxed Longs, so an id missing from the message stays null rather than 0. Unboxing it would
     * throw.
     */
    private Long door_id;
    private Long gate_id;
    private String community_name;
    private Long building_id;
    private String building_name;
    /**
     * unit_id is a string, while building_id is a Long.
     */
    private String unit_id;
    private String unit_name;
    private String room_no;

    public String getSession_id() {
        return session_id;
    }

    public Long getDoor_id() {
        return door_id;
    }

    public Long getGate_id() {
        return gate_id;
    }

    public String getCommunity_name() {
        return community_name;
    }

    public Long getBuilding_id() {
        return building_id;
    }

    public String getBuilding_name() {
        return building_name;
    }

    public String getUnit_id() {
        return unit_id;
    }

    public String getUnit_name() {
        return unit_name;
    }

    public String getRoom_no() {
        return room_no;
    }
}
