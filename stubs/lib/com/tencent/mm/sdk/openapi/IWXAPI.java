/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk), which no registry serves: the API the app
 * talks to WeChat through. Only the members WXPayUtil and WeiXinShareUtil call.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    /** Registers the app with WeChat; false when there is no WeChat to register with. */
    boolean registerApp(String appId);

    /** API level of the installed WeChat app, 0 when there is none to ask. */
    int getWXAppSupportAPI();

    /** Hands a request to WeChat; false when it was not sent. */
    boolean sendReq(BaseReq req);
}
