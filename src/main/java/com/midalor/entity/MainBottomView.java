/*
 * Home-page feed response: data is a list of MainEvent rows, each a ViewBaseBean so that a list
 * adapter can pick a layout by viewType. The row's eventType selects which fields matter. News
 * rows use the top-level newsId, newsTitle, newsImg and newsUrl, and other kinds read their values
 * from the nested Param. Param gathers the fields of every kind in one flat class, so the fields
 * that a given kind does not use stay at null or 0.
 */
package com.midalor.entity;

import com.midalor.app.BaseBean;

import java.util.List;

/**
 * 首页下方的动态列表。
 */
public class MainBottomView extends BaseBean {
    private List<MainEvent> data;

    public List<MainEvent> getData() {
        return data;
    }

    /**
     * 首页的一条动态，作为 MainAdapter 的一行（viewType 2）。
     * eventType 为 NEWS、REPAIR、RXF、COMPLAIN、SHOPORDER、ADVERTISEMENT、SENDEXPRESS 等，param 里只有对应类型用到的字段。
     */
    public static class MainEvent extends ViewBaseBean {
        private String eventType;
        private String eventTime;
        private String eventChangeId;
        private Param param;
        /**
         * News content sits here beside param, not inside it, and nothing in this class copies one
         * into the other, so a news row must be read through these getters.
         */
        private String newsId;
        private String newsTitle;
        private String newsImg;
        private String newsUrl;

        public String getEventType() {
            return eventType;
        }

        public String getEventTime() {
            return eventTime;
        }

        public String getEventChangeId() {
            return eventChangeId;
        }

        public Param getParam() {
            return param;
        }

        public String getNewsId() {
            return newsId;
        }

        public String getNewsTitle() {
            return newsTitle;
        }

        public String getNewsImg() {
            return newsImg;
        }

        public String getNewsUrl() {
            return newsUrl;
        }

        /**
         * 各类动态的内容：公告、报修、投诉用 title/content；任性付用 rxfMoney/rxfOverdue（YES/NO）；
         * 投诉的未读数 unRead；超市订单的 noPay/payed/noAppraise/sale 数量；寄快递用 express* 等字段。
         */
        public static class Param {
            private String title;
            private String content;
            /**
             * The amount for the rxf kind, kept as a double, so any display needs its own
             * rounding.
             */
            private double rxfMoney;
            /**
             * A YES/NO string, not a boolean, so test it with "YES".equals(...), which is also
             * false when the field is null.
             */
            private String rxfOverdue;
            /**
             * These counts default to 0 when absent, which reads the same as none.
             */
            private int unRead;
            private int noPay;
            private int payed;
            private int noAppraise;
            private int sale;
            /**
             * Fields for the send-express kind are all strings, deliverStatus included, so any
             * status check is a string comparison.
             */
            private String expressCompanyUrl;
            private String expressCompanyCode;
            private String waybillNum;
            private String receiverName;
            private String deliverStatus;

            public String getTitle() {
                return title;
            }

            public String getContent() {
                return content;
            }

            public double getRxfMoney() {
                return rxfMoney;
            }

            public String getRxfOverdue() {
                return rxfOverdue;
            }

            public int getUnRead() {
                return unRead;
            }

            public int getNoPay() {
                return noPay;
            }

            public int getPayed() {
                return payed;
            }

            public int getNoAppraise() {
                return noAppraise;
            }

            public int getSale() {
                return sale;
            }

            public String getExpressCompanyUrl() {
                return expressCompanyUrl;
            }

            public String getExpressCompanyCode() {
                return expressCompanyCode;
            }

            public String getWaybillNum() {
                return waybillNum;
            }

            public String getReceiverName() {
                return receiverName;
            }

            public String getDeliverStatus() {
                return deliverStatus;
            }
        }
    }
}
