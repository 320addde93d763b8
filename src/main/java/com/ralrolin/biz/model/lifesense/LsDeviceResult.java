/*
 * Pairs the BaseResult fields with a list of LsDevice entries; data stays null until set.
 */
package com.ralrolin.biz.model.lifesense;

import com.ralrolin.biz.model.BaseResult;

import java.util.List;

public class LsDeviceResult extends BaseResult {
    private List<LsDevice> data;

    public List<LsDevice> getData() {
        return data;
    }

    public void setData(List<LsDevice> data) {
        this.data = data;
    }
}
