/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk), which no registry serves: the common type
 * of the requests IWXAPI.sendReq takes (the tree sends only modelpay.PayReq).
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
