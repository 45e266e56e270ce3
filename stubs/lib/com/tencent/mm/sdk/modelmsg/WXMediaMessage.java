/* Stand-in for the old WeChat SDK (com.tencent.mm.sdk), which no registry serves: a shared message. */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

    public WXImageObject mediaObject;
    public byte[] thumbData;
}
