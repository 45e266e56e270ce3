/*
 * Product list response: data holds Product entries, which serve both as list rows through
 * ViewBaseBean and as Serializable objects passed between screens. Every server field is
 * read-only; buyNum is the one field the app writes back.
 */
package com.midalor.entity;

import com.midalor.app.BaseBean;

import java.io.Serializable;
import java.util.List;

/**
 * 商品列表。
 */
public class ProductResponse extends BaseBean {
    private List<Product> data;

    public List<Product> getData() {
        return data;
    }

    /**
     * Serializable，经 Bundle 传给商品详情页；在订单详情中作为一行（viewType 2）。
     * buyNum 是购物车里的数量，界面加减后由 setBuyNum 写回。
     */
    public static class Product extends ViewBaseBean implements Serializable {
        private String productId;
        private int shopId;
        private String productName;
        private String productImg;
        private String productSpecification;
        private double productPrice;
        /**
         * Remaining stock, read-only here; setBuyNum accepts any int, so limits such as 0 or this
         * stock have to be enforced by the caller.
         */
        private int productSurplusNum;
        private int buyNum;

        public String getProductId() {
            return productId;
        }

        public int getShopId() {
            return shopId;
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

        public int getProductSurplusNum() {
            return productSurplusNum;
        }

        public int getBuyNum() {
            return buyNum;
        }

        public void setBuyNum(int buyNum) {
            this.buyNum = buyNum;
        }
    }
}
