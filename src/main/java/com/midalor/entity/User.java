/*
 * Holds the signed-in customer's profile and flags, and is Serializable so an instance can be
 * written by Java serialization. It has only getters and setters with no checks, so any value,
 * including null, is stored as given. A fresh instance starts with isLogin, bindState and
 * proprietorState false, cusCreditsUsable 0 and every String field null.
 */
package com.midalor.entity;

import java.io.Serializable;

public class User implements Serializable {

    private boolean isLogin;
    private String cusId;
    private String cusLogName;
    private String cusName;
    private String cusPhone;
    private String cusHeadImg;
    private String cusState;
    private String loginToken;
    /**
     * Kept as a String, while bindState and proprietorState are real booleans.
     */
    private String isOpenRxf;

    private boolean bindState;
    private boolean proprietorState;

    /**
     * An int, so credits are whole numbers only.
     */
    private int cusCreditsUsable;

    public int getCusCreditsUsable() {
        return cusCreditsUsable;
    }

    public void setCusCreditsUsable(int cusCreditsUsable) {
        this.cusCreditsUsable = cusCreditsUsable;
    }

    /**
     * Because the field is named isLogin, the accessors are isLogin and setLogin, making the bean
     * property login.
     */
    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    public String getCusId() {
        return cusId;
    }

    public void setCusId(String cusId) {
        this.cusId = cusId;
    }

    public String getCusLogName() {
        return cusLogName;
    }

    public void setCusLogName(String cusLogName) {
        this.cusLogName = cusLogName;
    }

    public String getCusName() {
        return cusName;
    }

    public void setCusName(String cusName) {
        this.cusName = cusName;
    }

    public String getCusPhone() {
        return cusPhone;
    }

    public void setCusPhone(String cusPhone) {
        this.cusPhone = cusPhone;
    }

    public String getCusHeadImg() {
        return cusHeadImg;
    }

    public void setCusHeadImg(String cusHeadImg) {
        this.cusHeadImg = cusHeadImg;
    }

    public String getCusState() {
        return cusState;
    }

    public void setCusState(String cusState) {
        this.cusState = cusState;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    /**
     * The getter keeps the Is from the field name, giving getIsOpenRxf rather than isOpenRxf.
     */
    public String getIsOpenRxf() {
        return isOpenRxf;
    }

    public void setIsOpenRxf(String isOpenRxf) {
        this.isOpenRxf = isOpenRxf;
    }

    public boolean isBindState() {
        return bindState;
    }

    public void setBindState(boolean bindState) {
        this.bindState = bindState;
    }

    public boolean isProprietorState() {
        return proprietorState;
    }

    public void setProprietorState(boolean proprietorState) {
        this.proprietorState = proprietorState;
    }
    /**
     * Declared after the methods but stored and serialized like any other field.
     */
    private String cusIdentity;

    public String getCusIdentity() {
        return cusIdentity;
    }

    public void setCusIdentity(String cusIdentity) {
        this.cusIdentity = cusIdentity;
    }
}
