/*
 * Carries a single mobile device id on top of the BaseResult fields; it reads 0 until set.
 */
package com.ralrolin.biz.model.account;

import com.ralrolin.biz.model.BaseResult;

public class MobileInfoResultData extends BaseResult {
    private long mobile_device_id;

    public long getMobile_device_id() {
        return mobile_device_id;
    }

    public void setMobile_device_id(long mobile_device_id) {
        this.mobile_device_id = mobile_device_id;
    }
}
