/*
 * Order list response whose data holds OrderItem entries, each only a payRecordId and a payType
 * string, both read through getters.
 */
package com.midalor.entity;

import com.midalor.app.BaseBean;

import java.util.List;

/**
 * 订单列表。
 */
public class OrderListResponse extends BaseBean {
    private List<OrderItem> data;

    public List<OrderItem> getData() {
        return data;
    }

    public static class OrderItem {
        private String payRecordId;
        private String payType;

        public String getPayRecordId() {
            return payRecordId;
        }

        public String getPayType() {
            return payType;
        }
    }
}
