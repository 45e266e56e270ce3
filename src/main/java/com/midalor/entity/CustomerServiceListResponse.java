/*
 * List of community staff acting as dedicated customer service. Each entry holds an id, a photo, a
 * name, a phone number, a star rating, nodeVals, the community, a position and a company.
 */
package com.midalor.entity;

import com.midalor.app.BaseBean;

import java.io.Serializable;
import java.util.List;

/**
 * 小区工作人员（专属客服）列表。
 */
public class CustomerServiceListResponse extends BaseBean {
    private List<CustomerService> data;

    public List<CustomerService> getData() {
        return data;
    }

    /**
     * Serializable，经 Intent 传给 CustomizeDetailActivity。
     */
    public static class CustomerService implements Serializable {
        /**
         * No serialVersionUID is declared, so the computed one changes whenever the field set
         * changes. Each entry goes through an Intent as one serialized object.
         */
        private String staffId;
        private String staffImg;
        private String userName;
        private String staffMobile;
        /**
         * starLevel is a double and can be fractional, such as 4.5; it reads as 0.0 if never set.
         */
        private double starLevel;
        private String nodeVals;
        private String communityName;
        private String position;
        private String companyName;

        public String getStaffId() {
            return staffId;
        }

        public String getStaffImg() {
            return staffImg;
        }

        public String getUserName() {
            return userName;
        }

        public String getStaffMobile() {
            return staffMobile;
        }

        public double getStarLevel() {
            return starLevel;
        }

        public String getNodeVals() {
            return nodeVals;
        }

        public String getCommunityName() {
            return communityName;
        }

        public String getPosition() {
            return position;
        }

        public String getCompanyName() {
            return companyName;
        }
    }
}
