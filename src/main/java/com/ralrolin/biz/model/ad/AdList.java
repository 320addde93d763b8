/*
 * Pairs the BaseResult fields with a list of AdResult items; the list is null until set.
 */
package com.ralrolin.biz.model.ad;

import com.ralrolin.biz.model.BaseResult;

import java.util.List;

public class AdList extends BaseResult {
    private List<AdResult> data;

    public List<AdResult> getData() {
        return data;
    }

    public void setData(List<AdResult> data) {
        this.data = data;
    }
}
