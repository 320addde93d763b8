/*
 * Holds the fields of a version check: whether the build is current, where to download, how to
 * upgrade, and the title and text to show. Every field is a String with no default, and nothing
 * here parses or checks them, so every getter can return null.
 */
package com.ralrolin.biz.model.account;

import java.io.Serializable;

public class VersionMode implements Serializable {
    //    是否是最新版本
    private String is_newversion;
    //    最新版本下载地址
    private String upgrade_url;
    //    升级策略
    private String upgrade_policy;
    //    更新标题
    private String upgrade_title;
    //    更新内容
    private String upgrade_msg;

    public String getIs_newversion() {
        return is_newversion;
    }

    public void setIs_newversion(String is_newversion) {
        this.is_newversion = is_newversion;
    }

    public String getUpgrade_url() {
        return upgrade_url;
    }

    public void setUpgrade_url(String upgrade_url) {
        this.upgrade_url = upgrade_url;
    }

    public String getUpgrade_policy() {
        return upgrade_policy;
    }

    public void setUpgrade_policy(String upgrade_policy) {
        this.upgrade_policy = upgrade_policy;
    }

    public String getUpgrade_title() {
        return upgrade_title;
    }

    public void setUpgrade_title(String upgrade_title) {
        this.upgrade_title = upgrade_title;
    }

    public String getUpgrade_msg() {
        return upgrade_msg;
    }

    public void setUpgrade_msg(String upgrade_msg) {
        this.upgrade_msg = upgrade_msg;
    }
}
