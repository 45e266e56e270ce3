/*
 * Describes one customer through identity, contact, login and state fields plus several balance
 * amounts, all held as strings; the class implements Serializable. Fields are filled one by one
 * through setters, or in part through fromMap. fromMap copies just two keys out of a raw map via
 * MapWrapper and leaves everything else null.
 */
package com.midalor.entity;

import com.midalor.util.MapWrapper;

import java.io.Serializable;
import java.util.Map;

public class CusInfo implements Serializable {
    /**
     * Not filled by fromMap; only a setAccountId call sets it.
     */
    private String accountId;

    private String cusId;

    private String cusLogName;

    private String cusName;

    private String cusIdcard;

    private String cusPhone;

    private String cusGender;

    private String cusBirthDay;

    private String cusRegDatetime;

    private String cusHeadImg;

    private String cusLastLogDatetime;

    private String cusState;

    private String imgUrl;

    // 是否认证
    private String accredited;

    /**
     * The money amounts are Strings, so callers must parse them before doing arithmetic and must
     * handle null when they are unset.
     */
    private String balanceMoney;

    private String freezeMoney;

    private String totalMoney;

    private String platformFreezeMoney;

    private String encashMoney;

    /**
     * bindState and payPwdState are free strings, and no set of allowed values is enforced.
     */
    private String bindState;

    private String payPwdState;

    private String appId;


    /**
     * Each accessor is a plain field read or write; none validates or trims its input.
     */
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

    public String getCusIdcard() {
        return cusIdcard;
    }

    public void setCusIdcard(String cusIdcard) {
        this.cusIdcard = cusIdcard;
    }

    public String getCusPhone() {
        return cusPhone;
    }

    public void setCusPhone(String cusPhone) {
        this.cusPhone = cusPhone;
    }

    public String getCusGender() {
        return cusGender;
    }

    public void setCusGender(String cusGender) {
        this.cusGender = cusGender;
    }

    public String getCusBirthDay() {
        return cusBirthDay;
    }

    public void setCusBirthDay(String cusBirthDay) {
        this.cusBirthDay = cusBirthDay;
    }

    public String getCusRegDatetime() {
        return cusRegDatetime;
    }

    public void setCusRegDatetime(String cusRegDatetime) {
        this.cusRegDatetime = cusRegDatetime;
    }

    public String getCusHeadImg() {
        return cusHeadImg;
    }

    public void setCusHeadImg(String cusHeadImg) {
        this.cusHeadImg = cusHeadImg;
    }

    public String getCusLastLogDatetime() {
        return cusLastLogDatetime;
    }

    public void setCusLastLogDatetime(String cusLastLogDatetime) {
        this.cusLastLogDatetime = cusLastLogDatetime;
    }

    public String getCusState() {
        return cusState;
    }

    public void setCusState(String cusState) {
        this.cusState = cusState;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getAccredited() {
        return accredited;
    }

    public void setAccredited(String accredited) {
        this.accredited = accredited;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getBalanceMoney() {
        return balanceMoney;
    }

    public void setBalanceMoney(String balanceMoney) {
        this.balanceMoney = balanceMoney;
    }

    public String getFreezeMoney() {
        return freezeMoney;
    }

    public void setFreezeMoney(String freezeMoney) {
        this.freezeMoney = freezeMoney;
    }

    public String getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(String totalMoney) {
        this.totalMoney = totalMoney;
    }

    public String getPlatformFreezeMoney() {
        return platformFreezeMoney;
    }

    public void setPlatformFreezeMoney(String platformFreezeMoney) {
        this.platformFreezeMoney = platformFreezeMoney;
    }

    public String getEncashMoney() {
        return encashMoney;
    }

    public void setEncashMoney(String encashMoney) {
        this.encashMoney = encashMoney;
    }

    public String getBindState() {
        return bindState;
    }

    public void setBindState(String bindState) {
        this.bindState = bindState;
    }

    public String getPayPwdState() {
        return payPwdState;
    }

    public void setPayPwdState(String payPwdState) {
        this.payPwdState = payPwdState;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * Builds a fresh CusInfo from a raw Map. Only the keys cusId and appId are read, each through
     * MapWrapper.getString. Every other field stays null even when the map holds a matching key: a
     * map holding cusId, appId and cusName gives an object whose cusName is still null.
     */
    public static CusInfo fromMap(Map map) {

        // The map is wrapped rather than read directly, so key lookup and conversion to String
        // follow MapWrapper's rules, not Map.get.
        MapWrapper wrapper = MapWrapper.wrap(map);
        // A new instance is made on each call; nothing is cached or shared between calls.
        CusInfo info = new CusInfo();

        info.setCusId(wrapper.getString("cusId"));
        info.setAppId(wrapper.getString("appId"));

        // Returned without any check that either key was present in the map.
        return info;

    }
}
