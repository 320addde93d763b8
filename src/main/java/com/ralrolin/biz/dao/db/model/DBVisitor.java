/*
 * ActiveAndroid model whose fields map one-to-one onto columns of table T_VISITOR. Saving and
 * loading come from the inherited Model methods, so renaming a column name changes the stored
 * schema.
 */
package com.ralrolin.biz.dao.db.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

/**
 * 访客记录(门口机呼叫推送保存), Serializable because it is passed to PicShowActivity in an Intent.
 */
@Table(name = "T_VISITOR")
public class DBVisitor extends Model implements Serializable {
	/** 日期 yyyy/MM/dd HH:mm */
	@Column(name = "t_date")
	private String date;
	/**
	 * Stored in column t_title; set through setTitle and read back through getTitle.
	 */
	@Column(name = "t_title")
	private String title;
	/**
	 * Path of the stored picture of the visitor, kept as a string in column t_img_path.
	 */
	@Column(name = "t_img_path")
	private String imgPath;
	/** 0: 未读 1: 已读 */
	@Column(name = "t_state")
	private int state;
	/**
	 * Caller's phone number as given, column t_phone.
	 */
	@Column(name = "t_phone")
	private String phone;
	@Column(name = "t_session_id")
	private String sessionId;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	/**
	 * Only 0 and 1 are described for this field. Any other int is stored unchanged.
	 */
	public void setState(int state) {
		this.state = state;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * The setter's name differs from the field: it writes sessionId, which is saved in column
	 * t_session_id.
	 */
	public void setSession_id(String session_id) {
		this.sessionId = session_id;
	}
}
