/*
 * Wraps a single AdModel as the data payload of a BaseResult response.
 */
package com.ralrolin.biz.model.property;

import com.ralrolin.biz.model.BaseResult;

public class AdModelResult extends BaseResult {
    /**
     * 返回实体
     */
    private AdModel data;

    public AdModel getData() {
        return data;
    }

    public void setData(AdModel data) {
        this.data = data;
    }
}
