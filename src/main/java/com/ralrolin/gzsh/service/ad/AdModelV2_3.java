package com.ralrolin.gzsh.service.ad;

import java.io.Serializable;

/**
 * An ad shown after the door opens: the downloaded file, its link and how many seconds it shows.
 */
public class AdModelV2_3 implements Serializable {
    private String resource_url;
    private String link_url;
    private Long duration;

    public String getResource_url() {
        return resource_url;
    }

    public void setResource_url(String resource_url) {
        this.resource_url = resource_url;
    }

    public String getLink_url() {
        return link_url;
    }

    public void setLink_url(String link_url) {
        this.link_url = link_url;
    }

    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }
}
