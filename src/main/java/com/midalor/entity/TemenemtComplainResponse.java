/*
 * Complaint list response: data holds TemenemtComplain entries with the complaint's ids, content,
 * time, community image and a newChat flag, all read-only.
 */
package com.midalor.entity;

import com.midalor.app.BaseBean;

import java.util.List;

/**
 * 投诉列表。
 */
public class TemenemtComplainResponse extends BaseBean {
    private List<TemenemtComplain> data;

    public List<TemenemtComplain> getData() {
        return data;
    }

    /**
     * newChat 表示有未看的新回复。
     */
    public static class TemenemtComplain {
        private String communityImg;
        private String complainContent;
        private String complainTime;
        /**
         * complainId and complainOrder are separate strings; nothing in this class links one to
         * the other.
         */
        private String complainId;
        private String complainOrder;
        private String communityId;
        /**
         * A real boolean, unlike the YES/NO strings elsewhere; it defaults to false, so a missing
         * value means no new reply is shown.
         */
        private boolean newChat;

        public String getComplainId() {
            return complainId;
        }

        public String getComplainOrder() {
            return complainOrder;
        }

        public String getCommunityId() {
            return communityId;
        }

        public boolean isNewChat() {
            return newChat;
        }

        public String getCommunityImg() {
            return communityImg;
        }

        public String getComplainContent() {
            return complainContent;
        }

        public String getComplainTime() {
            return complainTime;
        }
    }
}
