/*
 * Holder for one home-screen entry. The url and img setters let a caller replace the parsed link
 * or picture before it is shown.
 */
package com.ralrolin.biz.model.home;

/**
 * One item of home.json or iot_list.json (a link, an activity, a topic) or a banner slide.
 * url_type 1 means the page needs a login.
 */
public class HomeData {
    private int id;
    private String type;
    private String title;
    private String url;
    /**
     * 1 means login needed; other values are not described here. An absent value reads as 0.
     */
    private int url_type;
    private String img;
    /**
     * A separate picture field beside img; which one is shown is up to the reader.
     */
    private String android_img;

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getUrl_type() {
        return url_type;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getAndroid_img() {
        return android_img;
    }
}
