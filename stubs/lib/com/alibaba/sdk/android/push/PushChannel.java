/*
 * Stand-in for the Aliyun push host (the cloud channel between an app's server and its devices),
 * which can't be had here. It keeps the devices registered through CloudPushService, one per app
 * package, each with the account bound to it, and delivers what a server pushes to an account the
 * way the Aliyun SDK does on the device: it shows the notification (tapping it broadcasts
 * NOTIFICATION_OPENED, clearing it NOTIFICATION_REMOVED) and broadcasts RECEIVE to the app, whose
 * MessageReceiver hands it to the app's callbacks. Delivery happens on the device's main looper.
 */
package com.alibaba.sdk.android.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public final class PushChannel {

    private static final String CHANNEL_ID = "push";

    private static final class Device {
        final String deviceId = UUID.randomUUID().toString().replace("-", "");
        Context context;
        String account;
    }

    /** Devices by the package of the app that registered them. */
    private static final Map<String, Device> DEVICES = new HashMap<String, Device>();
    private static int nextMessageId = 1;

    private PushChannel() {
    }

    /** Registers the app's device (again, after a restart: same device id) and returns its id. */
    public static synchronized String register(Context context) {
        Context app = context.getApplicationContext();
        Device device = DEVICES.get(app.getPackageName());
        if (device == null) {
            device = new Device();
            DEVICES.put(app.getPackageName(), device);
        }
        device.context = app;
        return device.deviceId;
    }

    /** Binds the account to the device, in place of any account bound before; false if unknown. */
    public static synchronized boolean bind(String deviceId, String account) {
        Device device = find(deviceId);
        if (device == null) {
            return false;
        }
        device.account = account;
        return true;
    }

    public static synchronized boolean unbind(String deviceId) {
        Device device = find(deviceId);
        if (device == null) {
            return false;
        }
        device.account = null;
        return true;
    }

    /** The account bound to the app's device, or null. */
    public static synchronized String boundAccount(Context context) {
        Device device = DEVICES.get(context.getApplicationContext().getPackageName());
        return device == null ? null : device.account;
    }

    private static Device find(String deviceId) {
        for (Device device : DEVICES.values()) {
            if (device.deviceId.equals(deviceId)) {
                return device;
            }
        }
        return null;
    }

    /**
     * A server's push of a notification to an account (Aliyun's push with target ACCOUNT):
     * delivered to every device the account is bound to. Returns how many devices it went to.
     */
    public static synchronized int pushToAccount(String account, final String title, final String summary,
                                                 Map<String, String> extras) {
        if (account == null || account.isEmpty()) {
            return 0;
        }
        final String extraMap = new JSONObject(extras == null ? new HashMap<String, String>() : extras).toString();
        List<Context> targets = new ArrayList<Context>();
        for (Device device : DEVICES.values()) {
            if (account.equals(device.account)) {
                targets.add(device.context);
            }
        }
        for (final Context context : targets) {
            final int messageId = nextMessageId++;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    deliver(context, messageId, title, summary, extraMap);
                }
            });
        }
        return targets.size();
    }

    private static void deliver(Context context, int messageId, String title, String summary, String extraMap) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "推送", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        Notification notification = builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(summary)
                .setAutoCancel(true)
                .setContentIntent(broadcast(context, "com.alibaba.push2.action.NOTIFICATION_OPENED", messageId, title, summary, extraMap))
                .setDeleteIntent(broadcast(context, "com.alibaba.push2.action.NOTIFICATION_REMOVED", messageId, title, summary, extraMap))
                .build();
        manager.notify(messageId, notification);
        context.sendBroadcast(intent(context, "com.alibaba.sdk.android.push.RECEIVE", messageId, title, summary, extraMap));
    }

    private static PendingIntent broadcast(Context context, String action, int messageId, String title,
                                           String summary, String extraMap) {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        return PendingIntent.getBroadcast(context, messageId, intent(context, action, messageId, title, summary, extraMap), flags);
    }

    private static Intent intent(Context context, String action, int messageId, String title, String summary, String extraMap) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        intent.putExtra("messageId", String.valueOf(messageId));
        intent.putExtra("title", title);
        intent.putExtra("summary", summary);
        intent.putExtra("extraMap", extraMap);
        return intent;
    }
}
