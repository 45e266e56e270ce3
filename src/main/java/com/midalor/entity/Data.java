/*
 * Holds one community's details: names, a state number, the doubles communityLo and communityLa,
 * address parts, ids for a company and an image, three integer flags, a url and a list of
 * CommunityBanner entries. The class implements Serializable. Every member is a plain getter or
 * setter with no checks or derived values.
 */
package com.midalor.entity;

import java.io.Serializable;
import java.util.List;

public class Data implements Serializable {
    private String communityId;
    private String communityName;
    /**
     * An int, so an unset state reads 0; the meaning of each value is not defined here.
     */
    private int communityState;
    /**
     * communityLo and communityLa are stored as given with no range check, and both read 0.0 when
     * unset.
     */
    private double communityLo;
    private double communityLa;
    private String communityProvince;
    private String communityCity;
    private String communityArea;
    private String communityLocation;
    /**
     * Kept as text; no date parsing or format check happens here.
     */
    private String communityDateTime;
    private String companyId;
    /**
     * imgId and imgSuffix are separate strings, and nothing here combines them.
     */
    private String imgId;
    /**
     * The three flags are ints rather than booleans, so any number can be stored, and all read 0
     * when unset.
     */
    private int communityComplainFlag;
    private int communityRepairFlag;
    private int communityShopFlag;
    private String imgSuffix;
    /**
     * Spelled cummunityUrl, and the accessors follow that spelling, so bean-based mapping uses the
     * property name cummunityUrl.
     */
    private String cummunityUrl;
    /**
     * Null until setBanner, and the setter keeps the given list itself, so later edits to it show
     * through getBanner. Serializing a Data with a non-null banner needs the list and its
     * CommunityBanner elements to be serializable too.
     */
    private List<CommunityBanner> banner;

    public void setCommunityId(String communityId){
        this.communityId = communityId;
    }
    public String getCommunityId(){
        return this.communityId;
    }
    public void setCommunityName(String communityName){
        this.communityName = communityName;
    }
    public String getCommunityName(){
        return this.communityName;
    }
    public void setCommunityState(int communityState){
        this.communityState = communityState;
    }
    public int getCommunityState(){
        return this.communityState;
    }
    public void setCommunityLo(double communityLo){
        this.communityLo = communityLo;
    }
    public double getCommunityLo(){
        return this.communityLo;
    }
    public void setCommunityLa(double communityLa){
        this.communityLa = communityLa;
    }
    public double getCommunityLa(){
        return this.communityLa;
    }
    public void setCommunityProvince(String communityProvince){
        this.communityProvince = communityProvince;
    }
    public String getCommunityProvince(){
        return this.communityProvince;
    }
    public void setCommunityCity(String communityCity){
        this.communityCity = communityCity;
    }
    public String getCommunityCity(){
        return this.communityCity;
    }
    public void setCommunityArea(String communityArea){
        this.communityArea = communityArea;
    }
    public String getCommunityArea(){
        return this.communityArea;
    }
    public void setCommunityLocation(String communityLocation){
        this.communityLocation = communityLocation;
    }
    public String getCommunityLocation(){
        return this.communityLocation;
    }
    public void setCommunityDateTime(String communityDateTime){
        this.communityDateTime = communityDateTime;
    }
    public String getCommunityDateTime(){
        return this.communityDateTime;
    }
    public void setCompanyId(String companyId){
        this.companyId = companyId;
    }
    public String getCompanyId(){
        return this.companyId;
    }
    public void setImgId(String imgId){
        this.imgId = imgId;
    }
    public String getImgId(){
        return this.imgId;
    }
    public void setCommunityComplainFlag(int communityComplainFlag){
        this.communityComplainFlag = communityComplainFlag;
    }
    public int getCommunityComplainFlag(){
        return this.communityComplainFlag;
    }
    public void setCommunityRepairFlag(int communityRepairFlag){
        this.communityRepairFlag = communityRepairFlag;
    }
    public int getCommunityRepairFlag(){
        return this.communityRepairFlag;
    }
    public void setCommunityShopFlag(int communityShopFlag){
        this.communityShopFlag = communityShopFlag;
    }
    public int getCommunityShopFlag(){
        return this.communityShopFlag;
    }
    public void setImgSuffix(String imgSuffix){
        this.imgSuffix = imgSuffix;
    }
    public String getImgSuffix(){
        return this.imgSuffix;
    }
    public void setCummunityUrl(String cummunityUrl){
        this.cummunityUrl = cummunityUrl;
    }
    public String getCummunityUrl(){
        return this.cummunityUrl;
    }
    public void setBanner(List<CommunityBanner> banner){
        this.banner = banner;
    }
    public List<CommunityBanner> getBanner(){
        return this.banner;
    }
}
