/*
 * Payment-method response: data lists the PayType options to offer and orderInfo summarises the
 * order being paid, so one call fills both the method list and the order header.
 */
package com.midalor.entity;

import com.midalor.app.BaseBean;

import java.util.List;

/**
 * 可用的支付方式和待付订单的概要。
 */
public class PayTypesResponse extends BaseBean {
    private List<PayType> data;
    private OrderInfo orderInfo;

    public List<PayType> getData() {
        return data;
    }

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }

    /**
     * configId 如 pay.ruixf，比较前先 trim。
     */
    public static class PayType {
        /**
         * The getter returns the raw value, so callers compare it after trimming; for example "
         * pay.ruixf" trimmed matches "pay.ruixf".
         */
        private String configId;
        private String configName;
        private String configDescription;
        private String configImg;

        public String getConfigId() {
            return configId;
        }

        public String getConfigName() {
            return configName;
        }

        public String getConfigDescription() {
            return configDescription;
        }

        public String getConfigImg() {
            return configImg;
        }
    }

    /**
     * 待付订单：名称、说明、图片和金额。
     */
    public static class OrderInfo {
        private String name;
        private String nameInfo;
        private String imgUrl;
        /**
         * The amount as an unformatted double; display rounding is up to the caller.
         */
        private double money;

        public String getName() {
            return name;
        }

        public String getNameInfo() {
            return nameInfo;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public double getMoney() {
            return money;
        }
    }
}
