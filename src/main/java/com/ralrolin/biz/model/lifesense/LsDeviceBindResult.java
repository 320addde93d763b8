/*
 * Pairs the BaseResult fields with a single LsDevice in data, null until set.
 */
package com.ralrolin.biz.model.lifesense;

import com.ralrolin.biz.model.BaseResult;

public class LsDeviceBindResult extends BaseResult {
    private LsDevice data;

    public LsDevice getData() {
        return data;
    }

    public void setData(LsDevice data) {
        this.data = data;
    }
}
