/*
 * Paged community-notice response: data is one page of ViallageNotice items and totalPage is the
 * page count, the same layout as the news list response.
 */
package com.midalor.entity;

import com.midalor.app.BaseBean;

import java.util.List;

/**
 * 小区公告列表，按页返回。
 */
public class ViallageNoticeReaponse extends BaseBean {
    private List<ViallageNotice> data;
    /**
     * Defaults to 0 when absent, so a caller that compares its page index with it must allow for
     * 0.
     */
    private int totalPage;

    public List<ViallageNotice> getData() {
        return data;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public static class ViallageNotice {
        private String newsImg;
        private String newsTitle;
        private String newsDate;
        private String newsId;

        public String getNewsId() {
            return newsId;
        }

        public String getNewsImg() {
            return newsImg;
        }

        public String getNewsTitle() {
            return newsTitle;
        }

        public String getNewsDate() {
            return newsDate;
        }
    }
}
