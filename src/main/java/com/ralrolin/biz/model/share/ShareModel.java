/*
 * A plain share holder built through its setters and read back on the sharing screen.
 */
package com.ralrolin.biz.model.share;

import java.io.Serializable;

/**
 * What a page shares: title, description and link; travels to ShareActivity in an Intent.
 */
public class ShareModel implements Serializable {
    private String title;
    private String desc;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
