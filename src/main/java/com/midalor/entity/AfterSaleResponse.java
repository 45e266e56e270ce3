/*
 * Wraps one after-sale record under data, on top of BaseBean. The record keeps a payment id, a pay
 * time, an appraisal type and a list of products that reuses the shopping-cart product type.
 */
package com.midalor.entity;

import com.midalor.app.BaseBean;

import java.util.List;

public class AfterSaleResponse  extends BaseBean {
    /**
     * Null until setData; getData does not create a default.
     */
    private AfterSale data;

    public AfterSale getData() {
        return data;
    }

    public void setData(AfterSale data) {
        this.data = data;
    }

    public static class AfterSale {
        private String payRecordId;

        /**
         * Kept as the text it was set with; no date parsing happens here.
         */
        private String payTime;

        private String appraisalType;

        /**
         * setProducts stores the given list itself, so later changes to that list show through
         * getProducts.
         */
        private List<ShopCarProductResponse.ShopCarProduct> products;

        public String getAppraisalType() {
            return appraisalType;
        }

        public void setAppraisalType(String appraisalType) {
            this.appraisalType = appraisalType;
        }

        public String getPayRecordId() {
            return payRecordId;
        }

        public void setPayRecordId(String payRecordId) {
            this.payRecordId = payRecordId;
        }

        public String getPayTime() {
            return payTime;
        }

        public void setPayTime(String payTime) {
            this.payTime = payTime;
        }

        public List<ShopCarProductResponse.ShopCarProduct> getProducts() {
            return products;
        }

        public void setProducts(List<ShopCarProductResponse.ShopCarProduct> products) {
            this.products = products;
        }
    }
}
