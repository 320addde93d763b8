/*
 * Pairs the BaseResult fields with one HouseRightNoticeModel, which getModel creates on demand.
 */
package com.ralrolin.biz.model.my;

import com.ralrolin.biz.model.BaseResult;

public class HouseNoticeDealResult extends BaseResult {
    private HouseRightNoticeModel model;

    public HouseRightNoticeModel getModel() {
        // A missing model is replaced by a new empty HouseRightNoticeModel that is kept, so
        // getModel never returns null and repeated calls return the same instance.
        if (model == null) {
            model = new HouseRightNoticeModel();
        }
        return model;
    }

    public void setModel(HouseRightNoticeModel model) {
        this.model = model;
    }
}
