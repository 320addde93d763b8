/*
 * A house-rights notice parsed from the notices endpoint, carrying a nested invite in data.
 */
package com.ralrolin.biz.model.my;

/**
 * 房权通知 (api/v1/notices/residents), parsed by Gson.
 */
public class HouseRightNoticeModel {
    private String id;
    private String account_id;
    private String created_at;
    /**
     * The notice type as an int; absent reads as 0.
     */
    private int type;
    private NoticeData data;

    public String getId() {
        return id;
    }

    public String getAccount_id() {
        return account_id;
    }

    public String getCreated_at() {
        return created_at;
    }

    public int getType() {
        return type;
    }

    public NoticeData getData() {
        return data;
    }

    /**
     * 邀请内容; status "1" 已添加, "2" 已拒绝, "3" 待处理, "4" 已删除
     */
    public static class NoticeData {
        private String invite_id;
        private String room_address;
        private String operator;
        private String content;
        /**
         * A string, so compare with "1" to "4", not ints.
         */
        private String status;

        public String getInvite_id() {
            return invite_id;
        }

        public String getRoom_address() {
            return room_address;
        }

        public String getOperator() {
            return operator;
        }

        public String getContent() {
            return content;
        }

        public String getStatus() {
            return status;
        }

        /**
         * status is the only field with a setter, so a caller can mark the invite's new state
         * locally after acting on it.
         */
        public void setStatus(String status) {
            this.status = status;
        }
    }
}
