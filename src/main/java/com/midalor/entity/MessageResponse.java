/*
 * Holder for personal messages: MessageInfo carries the message text, its time and an isRead
 * string, and the outer class has no fields of its own.
 */
package com.midalor.entity;

/**
 * 个人消息。
 */
public class MessageResponse {

    /**
     * isRead 为 UNREAD 时表示未读。
     */
    public static class MessageInfo {
        private String msgContent;
        private String dateTime;
        private String isRead;

        public String getMsgContent() {
            return msgContent;
        }

        public String getDateTime() {
            return dateTime;
        }

        public String getIsRead() {
            return isRead;
        }
    }
}
