/*
 * Parsed server reply. Read error and error_description when is_success is false.
 */
package com.ralrolin.biz.model.websocket.result;

/**
 * 服务器回复的公共字段, cmd 表示回复的是哪个命令
 */
public class BaseReply {
    private String cmd;
    /**
     * Defaults to false when absent, so a reply without the flag counts as failed.
     */
    private boolean is_success;
    private String error;
    private String error_description;
    private String session_id;
    /**
     * A text the server attaches to the reply.
     */
    private String notice_content;

    public String getCmd() {
        return cmd;
    }

    public boolean is_success() {
        return is_success;
    }

    public String getError() {
        return error;
    }

    public String getError_description() {
        return error_description;
    }

    public String getSession_id() {
        return session_id;
    }

    public String getNotice_content() {
        return notice_content;
    }
}
