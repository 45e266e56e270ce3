/*
 * Stand-in for the Aliyun mobile push SDK (com.alibaba.sdk.android.push), which no registry
 * serves. There is no push channel here (no app key, no push server), so the service answers as
 * such a device would: register fails, and bind/unbind fail as not registered. Each answer goes to
 * the callback on the main looper, after the call has returned, as a network answer would. Nothing
 * is registered and no message ever arrives from outside; ALiPushReceiver still gets whatever
 * intents are broadcast to it (see MessageReceiver).
 */
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

public class PushServiceFactory {

    private static final OfflinePushService SERVICE = new OfflinePushService();

    public static void init(Context context) {
        SERVICE.context = context.getApplicationContext();
    }

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }

    private static final class OfflinePushService implements CloudPushService {

        private Context context;

        @Override
        public void register(Context context, CommonCallback callback) {
            if (this.context == null) {
                fail(callback, "NOT_INITIALIZED", "PushServiceFactory.init was not called");
            } else {
                fail(callback, "NO_PUSH_CHANNEL", "no push app key or push server on this device");
            }
        }

        @Override
        public void bindAccount(String account, CommonCallback callback) {
            fail(callback, "NOT_REGISTERED", "push service is not registered");
        }

        @Override
        public void unbindAccount(CommonCallback callback) {
            fail(callback, "NOT_REGISTERED", "push service is not registered");
        }

        private static void fail(final CommonCallback callback, final String code, final String message) {
            if (callback == null) {
                return;
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailed(code, message);
                }
            });
        }
    }
}
