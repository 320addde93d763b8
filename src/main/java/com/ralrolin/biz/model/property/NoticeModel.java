/*
 * Holds one notice as a serializable bean: its community, validity window, author, pictures and
 * integer flags. The constructor starts every string field at the empty string and sets is_click
 * and is_localDel to zero, while pics stays null until setPics is called. Setters store whatever
 * they get, including null. Several getters turn a null back into the empty string and keep it in
 * the field; the others return a null unchanged. getPics4List flattens the picture list into one
 * string.
 */
package com.ralrolin.biz.model.property;

import java.io.Serializable;
import java.util.List;

public class NoticeModel implements Serializable {
    private String id;
    private String title;
    private String content;
    private String community_id;
    private String created_at;
    private String created_by;
    private String valid_begin;
    private String valid_end;
    private String range_title;
    private String community_name;
    private String date_time;
    /**
     * Not set by the constructor, so it is null until setPics runs.
     */
    private List<NoticePicsModel> pics;
    private int is_click;
    private int is_localDel;
    /**
     * Left out of the constructor; as an int field it still starts at 0.
     */
    private int status;

    public NoticeModel() {
        id = "";
        title = "";
        content = "";
        community_id = "";
        created_at = "";
        created_by = "";
        valid_begin = "";
        valid_end = "";
        range_title = "";
        community_name = "";
        date_time = "";
        is_click = 0;
        is_localDel = 0;
    }

    public int getIs_localDel() {
        return is_localDel;
    }

    public void setIs_localDel(int is_localDel) {
        this.is_localDel = is_localDel;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * A null stored through setTitle is replaced here by the empty string and written back, so
     * later reads skip the check.
     */
    public String getTitle() {
        if (title == null) {
            title = "";
        }
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        if (content == null) {
            content = "";
        }
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setIs_click(int is_click) {
        this.is_click = is_click;
    }

    public int getIs_click() {
        return is_click;
    }

    /**
     * Unlike getTitle, returns null unchanged if null was set.
     */
    public String getCommunity_id() {
        return community_id;
    }

    public void setCommunity_id(String community_id) {
        this.community_id = community_id;
    }

    public String getCreated_at() {
        if (created_at == null) {
            created_at = "";
        }
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getCreated_by() {
        if (created_by == null) {
            created_by = "";
        }
        return created_by;
    }

    public void setCreated_by(String created_by) {
        this.created_by = created_by;
    }

    public String getValid_begin() {
        return valid_begin;
    }

    public void setValid_begin(String valid_begin) {
        this.valid_begin = valid_begin;
    }

    public String getValid_end() {
        return valid_end;
    }

    public void setValid_end(String valid_end) {
        this.valid_end = valid_end;
    }

    public String getRange_title() {
        return range_title;
    }

    public void setRange_title(String range_title) {
        this.range_title = range_title;
    }

    /**
     * Same null-to-empty rule as getTitle, also keeping the default in the field.
     */
    public String getCommunity_name() {
        if (community_name == null) {
            community_name = "";
        }
        return community_name;
    }

    public void setCommunity_name(String community_name) {
        this.community_name = community_name;
    }

    public String getDate_time() {
        return date_time;
    }

    public void setDate_time(String date_time) {
        this.date_time = date_time;
    }

    public List<NoticePicsModel> getPics() {
        return pics;
    }

    public void setPics(List<NoticePicsModel> pics) {
        this.pics = pics;
    }

    /**
     * Appends each picture's URL followed by the literal "git;", so URLs a and b give
     * "agit;bgit;", with a trailing separator, and an empty list gives the empty string. Requires
     * pics to be set first, because iterating a null list throws NullPointerException.
     */
    public String getPics4List() {
        StringBuilder sb = new StringBuilder();
        for (NoticePicsModel notice : pics) {
            sb.append(notice.getUrl());
            sb.append("git;");
        }
        return sb.toString();
    }
}
