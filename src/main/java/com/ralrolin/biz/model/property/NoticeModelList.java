/*
 * Carries one page of notices along with the total and current page, both kept as strings.
 * Defaults are filled in when a value is read, not when the object is built.
 */
package com.ralrolin.biz.model.property;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NoticeModelList implements Serializable {
    /**
     * 总页数
     */
    private String total;
    /**
     * 当前页数
     */
    private String page;
    /**
     * 返回实体
     */
    private List<NoticeModel> rows;


    /**
     * A missing total reads as "1" and is stored back.
     */
    public String getTotal() {
        if (total == null) {
            total = "1";
        }
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getPage() {
        if (page == null) {
            page = "1";
        }
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    /**
     * The new empty list is kept in the field, so items added to the returned list stay in this
     * object.
     */
    public List<NoticeModel> getRows() {
        if (rows == null) {
            rows = new ArrayList<NoticeModel>();
        }
        return rows;
    }

    public void setRows(List<NoticeModel> rows) {
        this.rows = rows;
    }
}
