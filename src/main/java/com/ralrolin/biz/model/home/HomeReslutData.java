/*
 * One home.json block; the fields it fills depend on its type. A missing field keeps its Java
 * default (null, 0 or false).
 */
package com.ralrolin.biz.model.home;

import java.util.List;

/**
 * One block of home.json, told apart by type (links, activities, topics, link_l, link_r,
 * user_orders, user_apply_required, repair_link).
 */
public class HomeReslutData {
    private String type;
    private String url;
    private int url_type;
    private String img;
    private String title_url;
    private String title_img;
    private String topics_url;
    /**
     * A plain flag of the block; absent in the reply means false.
     */
    private boolean value;
    /**
     * The block's items, each a HomeData. It can be null for blocks that carry no list.
     */
    private List<HomeData> data;

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public int getUrl_type() {
        return url_type;
    }

    public String getImg() {
        return img;
    }

    public String getTitle_url() {
        return title_url;
    }

    public String getTitle_img() {
        return title_img;
    }

    public String getTopics_url() {
        return topics_url;
    }

    public boolean isValue() {
        return value;
    }

    public List<HomeData> getData() {
        return data;
    }
}
