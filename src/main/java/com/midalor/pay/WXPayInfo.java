/*
 * Holds the fields of a WeChat payment request, without accessors.
 */
package com.midalor.pay;

public class WXPayInfo {

    private int timeStamp;
    private String sign;
    private String prepayId;
    private String partnerId;
    private String noncestr;
    private String appId;

}
