/*
 * Persists one row of table T_ACCOUNT through ActiveAndroid's Model, which maps each @Column field
 * to the column named in its annotation; callers fill it with the setters and save or query it
 * through Model. The string getters for phone, token and refresh token never return null.
 */
package com.ralrolin.biz.dao.db.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name="T_ACCOUNT")
public class DBAccount extends Model {
	@Column(name = "t_account_id")
	private long accountId;
	@Column(name = "t_token")
	private String token;
	@Column(name = "t_refresh_token")
	private String refreshToken;
	@Column(name = "t_mobile_device_id")
	private long mobileDeviceId;
	@Column(name = "t_phone")
	private String phone;
	
	public long getAccount_id() {
		return accountId;
	}
	
	public void setAccount_id(long account_id) {
		this.accountId = account_id;
	}
	
	public long getMobile_device_id() {
		return mobileDeviceId;
	}
	
	public void setMobile_device_id(long mobile_device_id) {
		this.mobileDeviceId = mobile_device_id;
	}
	
	/**
	 * A null field is replaced with "" in place, so a later save writes an empty string rather
	 * than NULL; token and refresh token behave the same way.
	 */
	public String getPhone() {
		if(phone == null) {
			phone = "";
		}
		return phone;
	}
	
	public void setPhone(String phone) {
		this.phone = phone;
	}
	
	public String getToken() {
		if(token == null) {
			token = "";
		}
		return token;
	}
	
	public void setToken(String token) {
		this.token = token;
	}

	public String getRefresh_token() {
		if(refreshToken == null){
			refreshToken = "";
		}
		return refreshToken;
	}

	public void setRefresh_token(String refresh_token) {
		this.refreshToken = refresh_token;
	}
}
