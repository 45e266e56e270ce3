/*
 * Shop home response: data is one ShopAndLabel holding the shop and its product categories. Shop
 * is Serializable so it can pass between screens, while Label is not, so only the shop travels
 * that way.
 */
package com.midalor.entity;

import com.midalor.app.BaseBean;

import java.io.Serializable;
import java.util.List;

/**
 * 店铺首页：店铺信息和商品分类。
 */
public class ShopResponse extends BaseBean {
    private ShopAndLabel data;

    public ShopAndLabel getData() {
        return data;
    }

    public static class ShopAndLabel {
        private Shop shop;
        /**
         * The getter returns the field as is, so a missing category list comes back as null.
         */
        private List<Label> labels;

        public Shop getShop() {
            return shop;
        }

        public List<Label> getLabels() {
            return labels;
        }

        /**
         * 商品分类。
         */
        public static class Label {
            private int productLabelId;
            private String productLabelName;

            public int getProductLabelId() {
                return productLabelId;
            }

            public String getProductLabelName() {
                return productLabelName;
            }
        }

        /**
         * Serializable，经 Intent 在商城各页之间传递。
         */
        public static class Shop implements Serializable {
            /**
             * An int here, as in Product and ShopCarProduct, so shop ids from these types compare
             * with ==.
             */
            private int shopId;
            private String shopName;
            private String shopImg;

            public int getShopId() {
                return shopId;
            }

            public String getShopName() {
                return shopName;
            }

            public String getShopImg() {
                return shopImg;
            }
        }
    }
}
