/*
 * Response for all unpaid bills: a grand total plus one page of BatchsResponse.Batch records with
 * their paging counts.
 */
package com.midalor.entity;

import java.util.List;

/**
 * 全部待还账单：total 为总金额，page 为分页后的账单。
 */
public class AllBatchsResponse extends RXFBaseBean {
    /**
     * total is a double, so sums carry floating-point rounding until they are formatted.
     */
    private double total;
    private AllBatchsPage page;

    public double getTotal() {
        return total;
    }

    public AllBatchsPage getPage() {
        return page;
    }

    /**
     * 一页账单；totalSize 为账单总笔数，totalPage 为总页数，都按服务器给的值保存。
     */
    public static class AllBatchsPage {
        /**
         * Paging counts describe the whole result set, not the size of this page's data list.
         */
        private int totalPage;
        private int totalSize;
        private List<BatchsResponse.Batch> data;

        public int getTotalPage() {
            return totalPage;
        }

        public int getTotalSize() {
            return totalSize;
        }

        public List<BatchsResponse.Batch> getData() {
            return data;
        }
    }
}
