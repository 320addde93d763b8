/*
 * Pairs the BaseResult fields with one GetPermissionsResult in data, which stays null until set.
 */
package com.ralrolin.biz.model.home;

import com.ralrolin.biz.model.BaseResult;

public class GetPermissionsResultData extends BaseResult{
    private GetPermissionsResult data;

    public GetPermissionsResult getData() {
        return data;
    }

    public void setData(GetPermissionsResult data) {
        this.data = data;
    }
}
