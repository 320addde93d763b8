/*
 * Pairs the BaseResult fields with a list of CardResult entries; data stays null until set.
 */
package com.ralrolin.biz.model.card;

import com.ralrolin.biz.model.BaseResult;

import java.util.List;

public class GetCardListResult extends BaseResult {
    private List<CardResult> data;

    public List<CardResult> getData() {
        return data;
    }

    public void setData(List<CardResult> d) {
        this.data = d;
    }
}
