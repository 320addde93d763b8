/*
 * Session user built through setters. account_id and refresh_token can be written but not read
 * back through this class.
 */
package com.ralrolin.biz.model.user;

/**
 * The logged-in user of this session, copied from the stored account.
 */
public class UserModel {
    /**
     * A long here, while HouseRightNoticeModel keeps account_id as a string.
     */
    private long account_id;
    private String phone;
    /**
     * The token that the api2 services place into every form map.
     */
    private String token;
    /**
     * Has only a setter; no getter in this class reads it.
     */
    private String refresh_token;
    /**
     * A long id of this phone; 0 until set.
     */
    private long mobile_device_id;

    public void setAccount_id(long account_id) {
        this.account_id = account_id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public long getMobile_device_id() {
        return mobile_device_id;
    }

    public void setMobile_device_id(long mobile_device_id) {
        this.mobile_device_id = mobile_device_id;
    }
}
