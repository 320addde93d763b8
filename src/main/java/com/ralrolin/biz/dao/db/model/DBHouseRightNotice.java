/*
 * Maps one row of T_HOUSE_RIGHT_NOTICE through ActiveAndroid, storing ids and the creation time as
 * strings and the type and click marker as ints, with plain accessors that apply no defaults.
 */
package com.ralrolin.biz.dao.db.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "T_HOUSE_RIGHT_NOTICE")
public class DBHouseRightNotice extends Model {
	@Column(name = "t_id")
	private String tId;
	@Column(name = "t_account_id")
	private String accountId;
	@Column(name = "t_created_at")
	private String createdAt;
	/**
	 * The blank line below does not detach the annotation; it still binds to the type field.
	 */
	@Column(name = "t_type")

	private int type;
	@Column(name = "t_isClick")
	private int isClick;
	@Column(name = "t_phone")
	private String phone;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * The accessor names use underscores while the field is isClick; the column name comes only
	 * from the annotation, t_isClick.
	 */
	public int getIs_click() {
		return isClick;
	}

	public void setIs_click(int is_click) {
		this.isClick = is_click;
	}

	public String getT_id() {
		return tId;
	}

	public void setT_id(String id) {
		this.tId = id;
	}

	public String getAccount_id() {
		return accountId;
	}

	public void setAccount_id(String account_id) {
		this.accountId = account_id;
	}

	public String getCreated_at() {
		return createdAt;
	}

	public void setCreated_at(String created_at) {
		this.createdAt = created_at;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
