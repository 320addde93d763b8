/*
 * Maps one row of T_PROPERTY through ActiveAndroid, holding a notice's id, community, title,
 * content, validity strings, status, picture string and two int markers. All accessors are plain
 * reads and writes with no defaults, so any unset string field returns null. Several accessor
 * names differ from the field they touch, so the column to query is the one in each annotation,
 * not the method name.
 */
package com.ralrolin.biz.dao.db.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "T_PROPERTY")
public class DBPropertyNotice extends Model {
	@Column(name = "t_id")
	private String tId;
	@Column(name = "t_community_id")
	private String communityId;
	@Column(name = "t_title")
	private String title;
	@Column(name = "t_content")
	private String content;
	@Column(name = "t_created_at")
	private String createdAt;
	@Column(name = "t_created_by")
	private String createdBy;
	/**
	 * Validity bounds and both timestamps are kept as strings; no parsing or ordering check
	 * happens in this class.
	 */
	@Column(name = "t_valid_begin")
	private String validBegin;
	@Column(name = "t_valid_end")
	private String validEnd;
	@Column(name = "t_status")
	private int status;
	@Column(name = "t_range_title")
	private String rangeTitle;
	@Column(name = "t_community_name")
	private String communityName;
	@Column(name = "t_date_time")
	private String dateTime;
	/**
	 * Pictures are a single string column; this class does not split it into items.
	 */
	@Column(name = "t_pics")
	private String pics;
	@Column(name = "t_isLocalDel")
	private int isLocalDel;
	@Column(name = "t_phone")
	private String phone;
	/**
	 * Field click, column t_click, is reached through getIs_click and setIs_click; the column is
	 * not named t_isClick as it is in T_HOUSE_RIGHT_NOTICE.
	 */
	@Column(name = "t_click")
	private int click;

	/**
	 * Reads isLocalDel, stored in column t_isLocalDel; setting this value does not remove the row
	 * from the table.
	 */
	public int getIs_localDel() {
		return isLocalDel;
	}

	public void setIs_localDel(int is_localDel) {
		this.isLocalDel = is_localDel;
	}

	public int getIs_click() {
		return click;
	}

	public void setIs_click(int is_click) {
		this.click = is_click;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getT_id() {
		return tId;
	}

	public void setT_id(String t_id) {
		this.tId = t_id;
	}

	public String getCommunity_id() {
		return communityId;
	}

	public void setCommunity_id(String community_id) {
		this.communityId = community_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreated_at() {
		return createdAt;
	}

	public void setCreated_at(String created_at) {
		this.createdAt = created_at;
	}

	public String getCreated_by() {
		return createdBy;
	}

	public void setCreated_by(String created_by) {
		this.createdBy = created_by;
	}

	public String getValid_begin() {
		return validBegin;
	}

	public void setValid_begin(String valid_begin) {
		this.validBegin = valid_begin;
	}

	public String getValid_end() {
		return validEnd;
	}

	public void setValid_end(String valid_end) {
		this.validEnd = valid_end;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getRange_title() {
		return rangeTitle;
	}

	public void setRange_title(String range_title) {
		this.rangeTitle = range_title;
	}

	public String getCommunity_name() {
		return communityName;
	}

	public void setCommunity_name(String community_name) {
		this.communityName = community_name;
	}

	public String getDate_time() {
		return dateTime;
	}

	public void setDate_time(String date_time) {
		this.dateTime = date_time;
	}

	public String getPics() {
		return pics;
	}

	public void setPics(String pics) {
		this.pics = pics;
	}

}
