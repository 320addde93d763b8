/*
 * Maps one row of T_ACCOUNT_STATE through ActiveAndroid, holding per-phone flags that are read and
 * written only through plain getters and setters.
 */
package com.ralrolin.biz.dao.db.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "T_ACCOUNT_STATE")
public class DBAccountState extends Model {
	@Column(name = "t_phone")
	private String phone;
	@Column(name = "t_distrubFlag")
	private int distrubFlag = 0;
	@Column(name = "t_systemNoticeFlag")
	private int systemNoticeFlag = 1;
	/**
	 * Unlike the two int flags, this one is a long with no explicit initial value, so it starts at
	 * 0.
	 */
	@Column(name = "t_loginCodeFlag")
	private long loginCodeFlag;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getDistrubFlag() {
		return distrubFlag;
	}

	public void setDistrubFlag(int distrubFlag) {
		this.distrubFlag = distrubFlag;
	}

	public int getSystemNoticeFlag() {
		return systemNoticeFlag;
	}

	public void setSystemNoticeFlag(int systemNoticeFlag) {
		this.systemNoticeFlag = systemNoticeFlag;
	}

	public long getLoginCodeFlag() {
		return loginCodeFlag;
	}

	public void setLoginCodeFlag(long loginCodeFlag) {
		this.loginCodeFlag = loginCodeFlag;
	}

}
