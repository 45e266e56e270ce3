/*
 * Paged news response: data carries one page of InformationInfo items, and totalPage gives the
 * page count that a caller can compare its page index against.
 */
package com.midalor.entity;

import com.midalor.app.BaseBean;

import java.util.List;

/**
 * 资讯列表，按页返回。
 */
public class InformationResponse extends BaseBean {
    private List<InformationInfo> data;
    /**
     * A count of pages, not of items; it stays 0 if the response never sets it.
     */
    private int totalPage;

    public List<InformationInfo> getData() {
        return data;
    }

    public int getTotalPage() {
        return totalPage;
    }

    /**
     * newsImg 为图片的相对路径。
     */
    public static class InformationInfo {
        private String newsId;
        private String title;
        private String deputyTitle;
        private String informationDate;
        private String newsImg;

        public String getNewsId() {
            return newsId;
        }

        public String getTitle() {
            return title;
        }

        public String getDeputyTitle() {
            return deputyTitle;
        }

        public String getInformationDate() {
            return informationDate;
        }

        public String getNewsImg() {
            return newsImg;
        }
    }
}
