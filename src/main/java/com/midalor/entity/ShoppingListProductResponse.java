/*
 * Scan response that returns one ShoppingListProduct in data; the item is Serializable so the
 * whole list can be bundled, and buyCount is the only field the app writes.
 */
package com.midalor.entity;

import com.midalor.app.BaseBean;

import java.io.Serializable;

/**
 * 扫码得到的一件商品。
 */
public class ShoppingListProductResponse extends BaseBean {
    private ShoppingListProduct data;

    public ShoppingListProduct getData() {
        return data;
    }

    /**
     * Serializable，整张清单经 Bundle 传给支付页。
     */
    public static class ShoppingListProduct implements Serializable {
        private String productId;
        private String productCode;
        private String productName;
        private double productPrice;

        // 购物清单里的数量，扫同一商品时加一
        private int buyCount;

        public String getProductId() {
            return productId;
        }

        public String getProductCode() {
            return productCode;
        }

        public String getProductName() {
            return productName;
        }

        public double getProductPrice() {
            return productPrice;
        }

        public int getBuyCount() {
            return buyCount;
        }

        /**
         * Sets the count outright instead of adding to it, so a repeat scan reads getBuyCount and
         * passes that plus one; for example, 2 becomes 3.
         */
        public void setBuyCount(int buyCount) {
            this.buyCount = buyCount;
        }
    }
}
