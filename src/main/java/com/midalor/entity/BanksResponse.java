/*
 * Bank list response: BaseBean's status and message plus a list of banks, each a display name and
 * a code.
 */
package com.midalor.entity;

import com.midalor.app.BaseBean;

import java.io.Serializable;
import java.util.List;

/**
 * 可绑定的银行列表。
 */
public class BanksResponse extends BaseBean {
    /**
     * Stays null whenever no list was set.
     */
    private List<Bank> data;

    public List<Bank> getData() {
        return data;
    }

    /**
     * Serializable，选中后经 Intent 传回绑卡页。
     */
    public static class Bank implements Serializable {
        private String bankName;
        private String bankCode;

        public String getBankName() {
            return bankName;
        }

        public String getBankCode() {
            return bankCode;
        }
    }
}
