/*
 * Wraps a login response: the BaseResult fields plus one AccountLoginResultData payload, written
 * through setDatas and read through getData.
 */
package com.ralrolin.biz.model.account;

import com.ralrolin.biz.model.BaseResult;

public class AccountLoginReslut extends BaseResult {
    private AccountLoginResultData data;

    public AccountLoginResultData getData() {
        return data;
    }

    /**
     * This setter is named setDatas while the getter is getData, so anything that pairs bean
     * accessors by name will not treat them as one property.
     */
    public void setDatas(AccountLoginResultData datas) {
        this.data = datas;
    }
}
