/*
 * Pairs the BaseResult fields with one ScanBindUserData in data, null until set.
 */
package com.ralrolin.biz.model.lifesense;

import com.ralrolin.biz.model.BaseResult;

public class ScanUserBindResult extends BaseResult{
    private ScanBindUserData data;

    public ScanBindUserData getData() {
        return data;
    }

    public void setData(ScanBindUserData data) {
        this.data = data;
    }
}
