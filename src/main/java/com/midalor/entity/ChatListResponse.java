/*
 * One page of complaint-conversation messages plus the server's total page count.
 */
package com.midalor.entity;

import com.midalor.app.BaseBean;

import java.util.List;

/**
 * 投诉沟通记录，按页返回。
 */
public class ChatListResponse extends BaseBean {
    private List<ItemChat> data;
    /**
     * The page count is independent of how many messages this page holds.
     */
    private int totalPage;

    public List<ItemChat> getData() {
        return data;
    }

    public int getTotalPage() {
        return totalPage;
    }

    /**
     * 一条沟通消息；viewType 由 ChatActivityNew 按发送人和内容类型设置。
     * contentType 为 TEXT、IMAGE 或 VOICE；图片和语音时 content 是文件的相对路径，chatVoiceTime 是语音秒数（字符串）。
     */
    public static class ItemChat extends ViewBaseBean {
        private String chatPersonName;
        private String contentType;
        private String content;
        /**
         * The voice length is a String, so it must be parsed before numeric use, and it stays null
         * unless set.
         */
        private String chatVoiceTime;

        public String getChatPersonName() {
            return chatPersonName;
        }

        public String getContentType() {
            return contentType;
        }

        public String getContent() {
            return content;
        }

        public String getChatVoiceTime() {
            return chatVoiceTime;
        }
    }
}
