/*
 * Stand-in for the Aliyun mobile push SDK (com.alibaba.sdk.android.push), which no registry
 * serves: the push service, registering the device with the push host stand-in (PushChannel) and
 * binding or unbinding the account there, as MainApplication asks. register fails when init was
 * not called; bind/unbind fail before register. Each answer goes to the callback on the main
 * looper, after the call has returned, as a network answer would. What a server pushes to the
 * bound account arrives as broadcasts to the app's MessageReceiver (see PushChannel).
 */
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.PushChannel;

public class PushServiceFactory {

    private static final ChannelPushService SERVICE = new ChannelPushService();

    public static void init(Context context) {
        SERVICE.context = context.getApplicationContext();
        SERVICE.deviceId = null;
    }

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }

    private static final class ChannelPushService implements CloudPushService {

        private Context context;
        private String deviceId;

        @Override
        public void register(Context context, CommonCallback callback) {
            if (this.context == null) {
                answer(callback, false, "NOT_INITIALIZED", "PushServiceFactory.init was not called");
            } else {
                deviceId = PushChannel.register(this.context);
                answer(callback, true, null, deviceId);
            }
        }

        @Override
        public void bindAccount(String account, CommonCallback callback) {
            if (deviceId == null || !PushChannel.bind(deviceId, account)) {
                answer(callback, false, "NOT_REGISTERED", "push service is not registered");
            } else {
                answer(callback, true, null, account);
            }
        }

        @Override
        public void unbindAccount(CommonCallback callback) {
            if (deviceId == null || !PushChannel.unbind(deviceId)) {
                answer(callback, false, "NOT_REGISTERED", "push service is not registered");
            } else {
                answer(callback, true, null, deviceId);
            }
        }

        private static void answer(final CommonCallback callback, final boolean ok, final String code, final String message) {
            if (callback == null) {
                return;
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (ok) {
                        callback.onSuccess(message);
                    } else {
                        callback.onFailed(code, message);
                    }
                }
            });
        }
    }
}
