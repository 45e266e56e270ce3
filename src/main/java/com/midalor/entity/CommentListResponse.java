/*
 * One page of reviews with the overall review count and page count; each CommentItem also serves
 * as a row of the service detail list.
 */
package com.midalor.entity;

import com.midalor.app.BaseBean;

import java.util.List;

/**
 * 评价列表：total 为评价条数，totalPage 为总页数。
 */
public class CommentListResponse extends BaseBean {
    private List<CommentItem> data;
    /**
     * total counts all reviews, so it can exceed data.size() on a single page.
     */
    private int total;
    private int totalPage;

    public List<CommentItem> getData() {
        return data;
    }

    public int getTotal() {
        return total;
    }

    public int getTotalPage() {
        return totalPage;
    }

    /**
     * 一条评价；也作为服务详情页的一行（viewType 3）。
     * satisfaction 为 GOOD、GENERAL 或 NEGATIVE，dateTime 形如 yyyy-MM-dd HH:mm:ss。
     */
    public static class CommentItem extends ServiceOfPeopleDetailBean {
        private String cusHeadImg;
        private String cusLogName;
        /**
         * dateTime and satisfaction are plain strings, so any date arithmetic or mapping to a
         * rating needs explicit parsing.
         */
        private String dateTime;
        private String satisfaction;
        private String content;
        private String changId;
        private String appraisalType;

        /**
         * This is the only constructor: it passes the view type up to ServiceOfPeopleDetailBean,
         * and there is no no-argument constructor.
         */
        public CommentItem(int viewType) {
            super(viewType);
        }

        public String getCusHeadImg() {
            return cusHeadImg;
        }

        public String getCusLogName() {
            return cusLogName;
        }

        public String getDateTime() {
            return dateTime;
        }

        public String getSatisfaction() {
            return satisfaction;
        }

        public String getContent() {
            return content;
        }

        public String getChangId() {
            return changId;
        }

        public String getAppraisalType() {
            return appraisalType;
        }
    }
}
