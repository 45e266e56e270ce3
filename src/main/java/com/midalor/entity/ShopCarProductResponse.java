/*
 * Shopping-cart response: products holds ShopCarProduct entries, each one cart line with product
 * data, a quantity, and YES/NO or state strings for selection, sold-out, after-sale and appraisal.
 * The entries are Serializable so that a single line can travel in an Intent. Every field here is
 * read-only.
 */
package com.midalor.entity;

import com.midalor.app.BaseBean;

import java.io.Serializable;
import java.util.List;

/**
 * 购物车里的商品。
 */
public class ShopCarProductResponse extends BaseBean {
    private List<ShopCarProduct> products;

    public List<ShopCarProduct> getProducts() {
        return products;
    }

    /**
     * Serializable，经 Intent 传给售后申请页。
     * checked 和 productSoldOut 为 YES/NO 字符串；afterSaleState 如 PENDING、FINISH，appraisalState 如 NONE、FINISH。
     */
    public static class ShopCarProduct implements Serializable {
        private String trolleyId;
        private int shopId;
        private String productId;
        private String productName;
        private String productImg;
        private String productSpecification;
        /**
         * Price and quantity are kept separately; a line total such as 12.5 × 2 = 25.0 is left for
         * the caller to compute.
         */
        private double productPrice;
        private int buyNum;
        /**
         * These are strings, not booleans: test them with "YES".equals(...), which is false for
         * null as well as for NO.
         */
        private String checked;
        private String productSoldOut;
        private String afterSaleState;
        private String appraisalState;

        public String getTrolleyId() {
            return trolleyId;
        }

        public int getShopId() {
            return shopId;
        }

        public String getProductId() {
            return productId;
        }

        public String getProductName() {
            return productName;
        }

        public String getProductImg() {
            return productImg;
        }

        public String getProductSpecification() {
            return productSpecification;
        }

        public double getProductPrice() {
            return productPrice;
        }

        public int getBuyNum() {
            return buyNum;
        }

        public String getChecked() {
            return checked;
        }

        public String getProductSoldOut() {
            return productSoldOut;
        }

        public String getAfterSaleState() {
            return afterSaleState;
        }

        public String getAppraisalState() {
            return appraisalState;
        }
    }
}
