/*
 * Envelope whose data is the list of NoticeModel entries.
 */
package com.ralrolin.biz.model.property;

import com.ralrolin.biz.model.BaseResult;

import java.util.List;

/**
 * data holds the notices of the asked date range.
 */
public class NoticeModelResult extends BaseResult {
    private List<NoticeModel> data;

    public List<NoticeModel> getData() {
        return data;
    }
}
