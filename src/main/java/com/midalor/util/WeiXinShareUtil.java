/*
 * Sends a bitmap as an image message to a single chat through the WX SDK. req2WX must run first:
 * it stores the application context and the registered IWXAPI in static fields. Until then
 * shareToWX silently does nothing, and it also returns for a null bitmap. The message carries the
 * full bitmap plus a JPEG thumbnail that toBytes encodes at quality 85.
 */
package com.midalor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.midalor.pay.WXPayUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * 分享图片给微信好友
 */
public class WeiXinShareUtil {

    /** 缩略图边长 */
    private static final int THUMB_SIZE = 150;

    private static IWXAPI api;
    private static Context appContext;

    /**
     * 将该app注册到微信
     */
    public static void req2WX(Context context) {
        appContext = context.getApplicationContext();
        api = WXAPIFactory.createWXAPI(appContext, WXPayUtil.APP_ID);
        api.registerApp(WXPayUtil.APP_ID);
    }

    /**
     * 把图片发给微信好友，需先调用req2WX
     */
    public static void shareToWX(Bitmap bitmap) {
        if (api == null || bitmap == null) {
            return;
        }
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = new WXImageObject(bitmap);
        // The thumbnail is 150 px wide, with its height scaled to keep the aspect ratio. For
        // example, 600x400 gives 150*400/600 = 100. A very wide 2000x10 image would give 0, so the
        // height is floored at 1.
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE,
                Math.max(1, THUMB_SIZE * bitmap.getHeight() / bitmap.getWidth()), true);
        msg.thumbData = toBytes(thumb);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "img" + System.currentTimeMillis();
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        if (!api.sendReq(req) && appContext != null) {
            Toast.makeText(appContext, "分享到微信失败", Toast.LENGTH_SHORT).show();
        }
    }

    private static byte[] toBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        return out.toByteArray();
    }
}
