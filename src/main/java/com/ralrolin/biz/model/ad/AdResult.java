/*
 * Read-only holder for one ad plan as parsed from the server. It has no setters, so a field
 * missing from the reply keeps its Java default.
 */
package com.ralrolin.biz.model.ad;

import java.util.List;

/**
 * One ad plan: its time window ("yyyy-MM-dd HH:mm:ss"), type and files.
 */
public class AdResult {
    private String plan_id;
    /**
     * Kind of plan as an int. An absent value reads as 0.
     */
    private int plan_type;
    private String begin_time;
    private String end_time;
    /**
     * Can be null when the reply has no files; callers iterating it must allow for that.
     */
    private List<AdFile> ad_files;

    public String getPlan_id() {
        return plan_id;
    }

    public int getPlan_type() {
        return plan_type;
    }

    public String getBegin_time() {
        return begin_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public List<AdFile> getAd_files() {
        return ad_files;
    }

    /**
     * A file of the plan: where to fetch it, its checksum and the page it links to.
     */
    public static class AdFile {
        private String file_url;
        private String link_url;
        /**
         * The hash the server gives for the file, so a download can be compared with it before
         * use.
         */
        private String sha1;

        public String getFile_url() {
            return file_url;
        }

        public String getLink_url() {
            return link_url;
        }

        public String getSha1() {
            return sha1;
        }
    }
}
