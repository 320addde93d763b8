/*
 * Maps one row of T_MYHOUSE through ActiveAndroid, describing a room with its unit, building,
 * community and region names plus several int counters and markers. Every @Column field is
 * persisted; the gates list has no annotation, so it lives only in memory and must be filled with
 * setGates after loading. String getters for ids and names turn null into "" and write that back
 * to the field, while phone and room_pwd return whatever was set. toString joins the community,
 * building and room fields into one label.
 */
package com.ralrolin.biz.dao.db.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description 我的房屋
 */
@Table(name = "T_MYHOUSE")
public class DBMyHouse extends Model implements Serializable {
	@Column(name = "t_resident_id")
	private String resident_id;
	@Column(name = "t_room_id")
	private String room_id;
	@Column(name = "t_room_no")
	private String room_no;
	/**
	 * is_owner, is_default and is_deleted are int columns set only through their setters; this
	 * class attaches no meaning to their values.
	 */
	@Column(name = "t_is_owner")
	private int is_owner;
	@Column(name = "t_is_default")
	private int is_default;
	@Column(name = "t_is_deleted")
	private int is_deleted;
	@Column(name = "t_unit_id")
	private String unit_id;
	@Column(name = "t_unit_name")
	private String unit_name;
	@Column(name = "t_building_id")
	private String building_id;
	@Column(name = "t_building_name")
	private String building_name;
	@Column(name = "t_community_id")
	private String community_id;
	@Column(name = "t_community_name")
	private String community_name;
	@Column(name = "t_district_name")
	private String district_name;
	@Column(name = "t_city_name")
	private String city_name;
	@Column(name = "t_province_name")
	private String province_name;
	@Column(name = "t_phone")
	private String phone;
	/** 楼栋号 */
	@Column(name = "t_building_no")
	private int building_no;
	/** 单元号 */
	@Column(name = "t_unit_no")
	private int unit_no;
	/** 绑定门禁设备总数 */
	@Column(name = "t_gate_device_count")
	private int gate_device_count;
	/** 单元是否开通梯控设备 0: 未开通 1: 已开通 */
	@Column(name = "t_has_unit_device")
	private int has_unit_device;
	/** 邀请人数 */
	@Column(name = "t_invitee_total")
	private int invitee_total;
	/** 房卡个数 */
	@Column(name = "t_room_card_total")
	private int room_card_total;
	/** 房号渲染门禁密码 */
	@Column(name = "t_room_pwd")
	private String room_pwd;
	/** 可渲染房卡门禁设备总数 */
	@Column(name = "t_card_confine")
	private int card_confine;
	/** 是否绑定门禁 */
	@Column(name = "t_gate_count")
	private int gate_count;

	private List<DBGate> gates;

	/**
	 * When gates is null, each call returns a new empty list without storing it, so items added to
	 * that list are lost; call setGates to attach a list that stays on the object.
	 */
	public List<DBGate> getGates() {
		return gates == null ? new ArrayList<DBGate>() : gates;
	}

	public void setGates(List<DBGate> gates) {
		this.gates = gates;
	}

	/**
	 * Writes "" back into the field when it is null, so a later save stores an empty string
	 * instead of NULL; the other id and name getters below do the same.
	 */
	public String getResident_id() {
		if (resident_id == null) {
			resident_id = "";
		}
		return resident_id;
	}

	/**
	 * Unlike the id and name getters, phone has no null default and may return null.
	 */
	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setResident_id(String resident_id) {
		this.resident_id = resident_id;
	}

	public String getRoom_id() {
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
	 * Reads the fields directly, not through the getters, and adds no separator: community "Park",
	 * building "B2" and room "301" give "ParkB2301", and a field still null adds the text "null".
	 */
	@Override
	public String toString() {
		return community_name + building_name + room_no;
	}

	/**
	 * gate_count and gate_device_count are separate columns; neither is derived from the size of
	 * the in-memory gates list.
	 */
	public int getGate_count() {
		return gate_count;
	}

	public void setGate_count(int gate_count) {
		this.gate_count = gate_count;
	}

	/**
	 * building_no and unit_no are ints kept apart from the string building_id and unit_id; nothing
	 * here keeps them consistent.
	 */
	public int getBuilding_no() {
		return building_no;
	}

	public void setBuilding_no(int building_no) {
		this.building_no = building_no;
	}

	public int getUnit_no() {
		return unit_no;
	}

	public void setUnit_no(int unit_no) {
		this.unit_no = unit_no;
	}

	public int getGate_device_count() {
		return gate_device_count;
	}

	public void setGate_device_count(int gate_device_count) {
		this.gate_device_count = gate_device_count;
	}

	public int getHas_unit_device() {
		return has_unit_device;
	}

	public void setHas_unit_device(int has_unit_device) {
		this.has_unit_device = has_unit_device;
	}

	public int getInvitee_total() {
		return invitee_total;
	}

	public void setInvitee_total(int invitee_total) {
		this.invitee_total = invitee_total;
	}

	public int getRoom_card_total() {
		return room_card_total;
	}

	public void setRoom_card_total(int room_card_total) {
		this.room_card_total = room_card_total;
	}

	/**
	 * Returns null when unset, since no default is applied here.
	 */
	public String getRoom_pwd() {
		return room_pwd;
	}

	public void setRoom_pwd(String room_pwd) {
		this.room_pwd = room_pwd;
	}

	public int getCard_confine() {
		return card_confine;
	}

	public void setCard_confine(int card_confine) {
		this.card_confine = card_confine;
	}

}
