/*
 * The user's coupons, each with a status, a template type, two value fields, a name, an expiry and
 * a description.
 */
package com.midalor.entity;

import com.midalor.app.BaseBean;

import java.util.List;

/**
 * 我的优惠券列表。
 */
public class CouponsResponse extends BaseBean {
    private List<Coupon> data;

    public List<Coupon> getData() {
        return data;
    }

    /**
     * couponStatus 为 UNUSED、USED 或 EXPIRED；template 为 cash（用 money）或 discount（用 discount）。
     */
    public static class Coupon {
        /**
         * couponId is an int, while most ids in these responses are Strings.
         */
        private int couponId;
        private String couponStatus;
        private String template;
        /**
         * Only one of money or discount applies for a given template; the other stays 0.0 if never
         * set.
         */
        private double money;
        private double discount;
        private String couponName;
        /**
         * The expiry is an unparsed string.
         */
        private String expiredDate;
        private String description;

        public int getCouponId() {
            return couponId;
        }

        public String getCouponStatus() {
            return couponStatus;
        }

        public String getTemplate() {
            return template;
        }

        public double getMoney() {
            return money;
        }

        public double getDiscount() {
            return discount;
        }

        public String getCouponName() {
            return couponName;
        }

        public String getExpiredDate() {
            return expiredDate;
        }

        public String getDescription() {
            return description;
        }
    }
}
