/*
 * Holds the logged-in customer's id and login token as a read-only pair. The constructor is
 * private, so instances come only from Builder. Its setters chain, and build copies whatever was
 * set, leaving any unset field null.
 */
package com.solnerix.business.been;

public class BusinessUser {

    private String cusId;
    private String loginToken;

    private BusinessUser(String cusId, String loginToken) {
        this.cusId = cusId;
        this.loginToken = loginToken;
    }

    public String getCusId() {
        return cusId;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public static class Builder {
        private String cusId;
        private String loginToken;

        public Builder setCusId(String cusId) {
            this.cusId = cusId;
            return this;
        }

        public Builder setLoginToken(String loginToken) {
            this.loginToken = loginToken;
            return this;
        }

        /**
         * Each call makes a new instance, so one Builder can produce several users.
         */
        public BusinessUser build() {
            return new BusinessUser(cusId, loginToken);
        }
    }
}
