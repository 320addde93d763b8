/*
 * Carries an open-door request's advertisement details and client id on top of BaseAsk. The URL,
 * duration and client id getters return whatever was set, possibly null. The ad and advertiser
 * getters replace missing values with 0 or the empty string and store that default back in the
 * field.
 */
package com.ralrolin.biz.model.websocket.ask;

import android.text.TextUtils;

public class OpenDoorAsk extends BaseAsk {
    private String ad_file_url;// 广告图片地址
    private String ad_link_url;// 广告链接地址
    private Long ad_duration;
    private String client_id;
    //广告ID,默认为0
    private Long ad_id;
    //广告名称，默认为空
    private String ad_name;
    //广告主ID，默认为0
    private Integer advertiser_id;
    //广告主名称,默认为空
    private String advertiser_name;

    public String getAd_file_url() {
        return ad_file_url;
    }

    public void setAd_file_url(String ad_file_url) {
        this.ad_file_url = ad_file_url;
    }

    public String getAd_link_url() {
        return ad_link_url;
    }

    public void setAd_link_url(String ad_link_url) {
        this.ad_link_url = ad_link_url;
    }

    public Long getAd_duration() {
        return ad_duration;
    }

    public void setAd_duration(Long ad_duration) {
        this.ad_duration = ad_duration;
    }

    public String getClient_id() {
        return client_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    /**
     * A null id becomes 0L, matching the commented default, and is kept.
     */
    public Long getAd_id() {
        if (ad_id == null) {
            ad_id = 0L;
        }
        return ad_id;
    }

    public void setAd_id(Long ad_id) {
        this.ad_id = ad_id;
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so only a null actually changes here: it
     * becomes the empty string.
     */
    public String getAd_name() {
        if (TextUtils.isEmpty(ad_name)) {
            ad_name = "";
        }
        return ad_name;
    }

    public void setAd_name(String ad_name) {
        this.ad_name = ad_name;
    }

    /**
     * A null advertiser id becomes 0 and is kept.
     */
    public Integer getAdvertiser_id() {
        if (advertiser_id == null) {
            advertiser_id = 0;
        }
        return advertiser_id;
    }

    public void setAdvertiser_id(Integer advertiser_id) {
        this.advertiser_id = advertiser_id;
    }

    /**
     * Same rule as getAd_name: null becomes the empty string.
     */
    public String getAdvertiser_name() {
        if (TextUtils.isEmpty(advertiser_name)) {
            advertiser_name = "";
        }
        return advertiser_name;
    }

    public void setAdvertiser_name(String advertiser_name) {
        this.advertiser_name = advertiser_name;
    }
}
