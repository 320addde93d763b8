/*
 * Pairs the BaseResult fields with one WeightDataList in data, null until set.
 */
package com.ralrolin.biz.model.lifesense;

import com.ralrolin.biz.model.BaseResult;

public class WeightDataResult extends BaseResult {
    private WeightDataList data;

    public WeightDataList getData() {
        return data;
    }

    public void setData(WeightDataList data) {
        this.data = data;
    }
}
