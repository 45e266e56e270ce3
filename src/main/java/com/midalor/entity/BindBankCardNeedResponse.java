/*
 * Reply to the first bank-card binding step: BaseBean's status plus one BindBankCardMessage
 * carrying the card, account, trade and ticket data that the confirmation step needs.
 */
package com.midalor.entity;

import com.midalor.app.BaseBean;

import java.io.Serializable;

/**
 * 绑卡第一步的返回，data 带到输入验证码页。
 */
public class BindBankCardNeedResponse extends BaseBean {
    private BindBankCardMessage data;

    public BindBankCardMessage getData() {
        return data;
    }

    /**
     * Serializable，经 Intent 传给 BindInputCodeActivity；确认绑卡时各字段原样回传给服务器。
     */
    public static class BindBankCardMessage implements Serializable {
        /**
         * No serialVersionUID is declared, so the JVM derives one from the class shape; adding or
         * removing fields changes it.
         */
        private String cusId;
        private String bankMobile;
        private String bankCode;
        private String bankCardNo;
        private String bindDateTime;
        /**
         * Every field, including the bind state, card state and default flag, is a String.
         * Comparisons must therefore be textual, not boolean or numeric, and this class only
         * exposes the values and never changes them.
         */
        private String bankCardBindState;
        private String bankCardState;
        private String isDefault;
        private String tradeNo;
        private String sinaCardNo;
        private String province;
        private String city;
        private String bankBranch;
        private String ticket;

        public String getCusId() {
            return cusId;
        }

        public String getBankMobile() {
            return bankMobile;
        }

        public String getBankCode() {
            return bankCode;
        }

        public String getBankCardNo() {
            return bankCardNo;
        }

        public String getBindDateTime() {
            return bindDateTime;
        }

        public String getBankCardBindState() {
            return bankCardBindState;
        }

        public String getBankCardState() {
            return bankCardState;
        }

        public String getIsDefault() {
            return isDefault;
        }

        public String getTradeNo() {
            return tradeNo;
        }

        public String getSinaCardNo() {
            return sinaCardNo;
        }

        public String getProvince() {
            return province;
        }

        public String getCity() {
            return city;
        }

        public String getBankBranch() {
            return bankBranch;
        }

        public String getTicket() {
            return ticket;
        }
    }
}
