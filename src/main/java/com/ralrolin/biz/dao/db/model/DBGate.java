/*
 * Maps one row of T_GATE through ActiveAndroid and also implements Serializable; DBMyHouse keeps a
 * list of these objects in its gates field, which is not persisted.
 */
package com.ralrolin.biz.dao.db.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

@Table(name="T_GATE")
public class DBGate extends Model implements Serializable {
	@Column(name="t_gate_id")
	private String gate_id;
	@Column(name="t_gate_name")
	private String gate_name;
	@Column(name="t_is_default")
	private int is_default;
	@Column(name="t_room_id")
	private String room_id;
	@Column(name="t_phone")
	private String phone;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * Only room_id gets a default: a null value becomes "" and stays in the field, while the other
	 * getters may return null.
	 */
	public String getRoom_id() {
		if (room_id == null) {
			room_id = "";
		}
		return room_id;
	}

	public void setRoom_id(String room_id) {
		this.room_id = room_id;
	}

	public String getGate_id() {
		return gate_id;
	}

	public void setGate_id(String gate_id) {
		this.gate_id = gate_id;
	}

	public String getGate_name() {
		return gate_name;
	}

	public void setGate_name(String gate_name) {
		this.gate_name = gate_name;
	}

	public int getIs_default() {
		return is_default;
	}

	public void setIs_default(int is_default) {
		this.is_default = is_default;
	}

}
