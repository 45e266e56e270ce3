/*
 * Courier shipment types, each an int id and a display name.
 */
package com.midalor.entity;

import java.util.List;

/**
 * 快递类型列表。
 */
public class ExpressTypeResponse {
    private List<ExpressType> expressTypes;

    public List<ExpressType> getExpressTypes() {
        return expressTypes;
    }

    public static class ExpressType {
        /**
         * The id is an int, unlike the String codes in ExpressCompanyResponse.
         */
        private int expressTypeId;
        private String expressTypeName;

        public int getExpressTypeId() {
            return expressTypeId;
        }

        public String getExpressTypeName() {
            return expressTypeName;
        }
    }
}
