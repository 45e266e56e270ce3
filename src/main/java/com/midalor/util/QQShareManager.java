/*
 * Shares a web page card with a title, summary, link and image to QQ friends or Qzone through the
 * Tencent SDK, and shows a toast with the outcome. The constructor creates the Tencent instance
 * from the app id and the application context. shareByQQ builds the share Bundle from a
 * ShareContentWebpage and hands the activity to the SDK.
 */
package com.midalor.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * 分享网页（图文）到QQ
 */
public class QQShareManager {

    /** 分享给QQ好友 */
    private static final int QQ_SHARE_TYPE_FRIEND = 1;
    /** 分享到QQ空间 */
    private static final int QQ_SHARE_TYPE_ZONE = 2;

    private final Context context;
    private final Tencent mTencent;

    public QQShareManager(Context context) {
        // Only the application context is kept; the result toasts use it rather than the activity
        // passed to shareByQQ.
        this.context = context.getApplicationContext();
        mTencent = Tencent.createInstance(QQShareUtil.getQqAppid(), this.context);
    }

    /**
     * LocAddActivity把onActivityResult交给它
     */
    public Tencent getmTencent() {
        return mTencent;
    }

    /**
     * @param shareType 1分享给QQ好友，2分享到QQ空间
     */
    public void shareByQQ(Activity activity, ShareContentWebpage content, int shareType) {
        Bundle params = new Bundle();
        // SHARE_TO_QQ_TYPE_DEFAULT is the image-and-text link share that the title, summary,
        // target URL and image fields below fill in.
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, content.getTitle());
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, content.getContent());
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, content.getURL());
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, content.getPicResource());
        // Any shareType other than 2 shares to a friend with no extra flag; 2 adds the Qzone flag.
        if (shareType == QQ_SHARE_TYPE_ZONE) {
            params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN);
        }
        // The listener only shows toasts; the SDK result is not passed back to the caller.
        mTencent.shareToQQ(activity, params, new IUiListener() {
            @Override
            public void onComplete(Object response) {
                Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(UiError uiError) {
                Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
                Toast.makeText(context, "取消分享", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 网页分享内容
     */
    public static class ShareContentWebpage {
        /**
         * Fields are set once in the constructor; null values go into the Bundle unchanged.
         */
        private final String title;
        private final String content;
        private final String url;
        private final String picResource;

        public ShareContentWebpage(String title, String content, String url, String picResource) {
            this.title = title;
            this.content = content;
            this.url = url;
            this.picResource = picResource;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getURL() {
            return url;
        }

        /**
         * Put into the share Bundle as SHARE_TO_QQ_IMAGE_URL.
         */
        public String getPicResource() {
            return picResource;
        }
    }
}
