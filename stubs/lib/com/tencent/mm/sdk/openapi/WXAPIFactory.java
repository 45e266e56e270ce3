/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk), which no registry serves. The WeChat app
 * can't be had here, so the API it makes answers as a device without a usable WeChat: supported
 * API level 0 (WXPayUtil.check() is then false and no payment starts) and every request unsent.
 * No payment is ever made.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new OfflineWXAPI();
    }

    private static final class OfflineWXAPI implements IWXAPI {

        @Override
        public boolean registerApp(String appId) {
            return false;
        }

        @Override
        public int getWXAppSupportAPI() {
            return 0;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            return false;
        }
    }
}
