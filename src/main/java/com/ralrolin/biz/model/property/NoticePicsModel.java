/*
 * One picture link of a notice. It has a setter, so the url can be replaced before display.
 */
package com.ralrolin.biz.model.property;

import java.io.Serializable;

/**
 * 通知图片, kept in NoticeModel.pics.
 */
public class NoticePicsModel implements Serializable {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
