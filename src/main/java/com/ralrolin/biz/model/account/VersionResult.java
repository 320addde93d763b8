/*
 * Pairs the BaseResult fields with one VersionMode payload in data, which stays null until set.
 */
package com.ralrolin.biz.model.account;

import com.ralrolin.biz.model.BaseResult;

public class VersionResult extends BaseResult {
    private VersionMode data;

    public VersionMode getData() {
        return data;
    }

    public void setData(VersionMode data) {
        this.data = data;
    }
}
