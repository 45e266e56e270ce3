/*
 * List of courier companies with code, name, description and full icon path. Unlike most responses
 * here, it does not extend BaseBean and has no status field.
 */
package com.midalor.entity;

import java.util.List;

/**
 * 快递公司列表。
 */
public class ExpressCompanyResponse {
    /**
     * Stays null when no list was set.
     */
    private List<ExpressCompany> expressCompanies;

    public List<ExpressCompany> getExpressCompanies() {
        return expressCompanies;
    }

    /**
     * fullPath 为公司图标的完整地址。
     */
    public static class ExpressCompany {
        private String expressCompanyCode;
        private String expressCompanyName;
        private String expressCompanyDescribe;
        private String fullPath;

        public String getExpressCompanyCode() {
            return expressCompanyCode;
        }

        public String getExpressCompanyName() {
            return expressCompanyName;
        }

        public String getExpressCompanyDescribe() {
            return expressCompanyDescribe;
        }

        public String getFullPath() {
            return fullPath;
        }
    }
}
