/*
 * Order-detail wrapper whose only content is the nested OrderDetail.OrderDetailItem type; neither
 * outer class has fields.
 */
package com.midalor.entity;

/**
 * 订单详情（旧版），只剩订单项的类型在用。
 */
public class OrderDetailResponse {

    public static class OrderDetail {

        public static class OrderDetailItem {
            private String name;
            private String imgUrl;
            /**
             * amount is an item count and money a double; money is not derived from amount in this
             * class.
             */
            private int amount;
            private double money;

            public String getName() {
                return name;
            }

            public String getImgUrl() {
                return imgUrl;
            }

            public int getAmount() {
                return amount;
            }

            public double getMoney() {
                return money;
            }
        }
    }
}
