/*
 * Response holding property-fee payment records: data is a list of FeeTimeInfo periods, and each
 * period carries its own total and a list of FeeInfo line items.
 */
package com.midalor.entity;

import com.midalor.app.BaseBean;

import java.util.List;

/**
 * 物业费缴费记录，每个缴费时段带若干费用项。
 */
public class FeeTimeLIstResponse extends BaseBean {
    private List<FeeTimeInfo> data;

    public List<FeeTimeInfo> getData() {
        return data;
    }

    public static class FeeTimeInfo {

        // 展开状态只在界面上用，不来自服务器
        private boolean isChecked;
        private String timePeriod;
        /**
         * The period total as sent; nothing in this class sums feeList, so it can differ from the
         * item amounts.
         */
        private double feetimeTotalMoney;
        private List<FeeInfo> feeList;

        public boolean isChecked() {
            return isChecked;
        }

        /**
         * The only setter in this response, so the list can flip a period's expanded state without
         * touching any server field.
         */
        public void setChecked(boolean isChecked) {
            this.isChecked = isChecked;
        }

        public String getTimePeriod() {
            return timePeriod;
        }

        public double getFeetimeTotalMoney() {
            return feetimeTotalMoney;
        }

        public List<FeeInfo> getFeeList() {
            return feeList;
        }

        public static class FeeInfo {
            private String feeType;
            private double feeMoney;

            public String getFeeType() {
                return feeType;
            }

            public double getFeeMoney() {
                return feeMoney;
            }
        }
    }
}
