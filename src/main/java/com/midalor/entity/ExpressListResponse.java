/*
 * Parcel list response: its own success flag plus MyExpress entries. Each entry is a send or
 * receive record with waybill, company, state, receiver, timestamp, cabinet MAC address, shelf
 * number and a contact phone.
 */
package com.midalor.entity;

import java.util.List;

/**
 * 快递列表；和其他快递接口一样自带 success，不继承 BaseBean。
 */
public class ExpressListResponse {
    /**
     * Check isSuccess for this response, since it has no BaseBean result; the flag is false when
     * never set.
     */
    private boolean success;
    private List<MyExpress> data;

    public boolean isSuccess() {
        return success;
    }

    public List<MyExpress> getData() {
        return data;
    }

    /**
     * businessType 为 RECEIVE 时是收件，否则是寄件；updateTime 里的 T 在显示时换成空格。
     */
    public static class MyExpress {
        /**
         * Every id and number here is a String, including warehouseRecordId, businessId,
         * waybillNum and goodsShelvesNum.
         */
        private String warehouseRecordId;
        private String businessId;
        private String businessType;
        private String waybillNum;
        private String expressCompanyName;
        private String expressStateByAPP;
        private String fullPath;
        private String receiverName;
        private String updateTime;
        private String logisticsStatus;
        /**
         * If passed to DoorOpener.scanExpress, it is compared with device addresses ignoring case,
         * and a null value never matches.
         */
        private String macAddress;
        private String goodsShelvesNum;
        private String principalsMobile;

        public String getWarehouseRecordId() {
            return warehouseRecordId;
        }

        public String getBusinessId() {
            return businessId;
        }

        public String getBusinessType() {
            return businessType;
        }

        public String getWaybillNum() {
            return waybillNum;
        }

        public String getExpressCompanyName() {
            return expressCompanyName;
        }

        public String getExpressStateByAPP() {
            return expressStateByAPP;
        }

        public String getFullPath() {
            return fullPath;
        }

        public String getReceiverName() {
            return receiverName;
        }

        public String getUpdateTime() {
            return updateTime;
        }

        public String getLogisticsStatus() {
            return logisticsStatus;
        }

        public String getMacAddress() {
            return macAddress;
        }

        public String getGoodsShelvesNum() {
            return goodsShelvesNum;
        }

        public String getPrincipalsMobile() {
            return principalsMobile;
        }
    }
}
