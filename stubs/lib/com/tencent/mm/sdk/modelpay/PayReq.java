/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk), which no registry serves: the payment
 * request, with only the fields com.midalor.pay.WXPayUtil fills. Nothing reads them here, since
 * the stand-in IWXAPI sends nothing.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
    public String extData;
}
