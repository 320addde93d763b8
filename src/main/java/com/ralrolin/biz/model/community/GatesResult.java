/*
 * Envelope whose data is the gate list. data is null if the reply has no such field.
 */
package com.ralrolin.biz.model.community;

import com.ralrolin.biz.model.BaseResult;

import java.util.List;

/**
 * data holds the room's gates.
 */
public class GatesResult extends BaseResult {
    private List<CommunityGates> data;

    public List<CommunityGates> getData() {
        return data;
    }
}
