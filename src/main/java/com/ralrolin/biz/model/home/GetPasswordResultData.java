/*
 * Envelope with the password as a top-level field, not under data.
 */
package com.ralrolin.biz.model.home;

import com.ralrolin.biz.model.BaseResult;

/**
 * Reply to the room password query; the password stands beside code and msg.
 */
public class GetPasswordResultData extends BaseResult {
    private String password;

    public String getPassword() {
        return password;
    }
}
