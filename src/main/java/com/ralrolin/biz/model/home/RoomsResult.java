/*
 * Envelope whose data parses straight into DBMyHouse rows, so those rows keep the server's field
 * names.
 */
package com.ralrolin.biz.model.home;

import com.ralrolin.biz.dao.db.model.DBMyHouse;
import com.ralrolin.biz.model.BaseResult;

import java.util.List;

/**
 * data holds the user's rooms, parsed straight into the cached house rows.
 */
public class RoomsResult extends BaseResult {
    private List<DBMyHouse> data;

    public List<DBMyHouse> getData() {
        return data;
    }
}
