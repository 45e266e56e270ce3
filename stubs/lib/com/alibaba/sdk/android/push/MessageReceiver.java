/*
 * Stand-in for the Aliyun mobile push SDK (com.alibaba.sdk.android.push), which no registry
 * serves: the base of the app's push receiver (com.midalor.receiver.ALiPushReceiver). It turns the
 * broadcasts the manifest routes to that receiver into the callbacks it overrides. The push host
 * stand-in (PushChannel) sends them for what a server pushes to the bound account; any other
 * broadcast of these actions to the app is handled the same way. Extras read:
 *   com.alibaba.sdk.android.push.RECEIVE      "kind" = "message": onMessage (a CPushMessage with "title");
 *                                             "kind" = "inApp": onNotificationReceivedInApp ("openType" int,
 *                                             "openActivity", "openUrl" as well);
 *                                             otherwise: onNotification
 *   com.alibaba.push2.action.NOTIFICATION_OPENED  "kind" = "noAction": onNotificationClickedWithNoAction;
 *                                             otherwise: onNotificationOpened
 *   com.alibaba.push2.action.NOTIFICATION_REMOVED onNotificationRemoved with "messageId"
 * Notifications carry "title", "summary" and "extraMap", a JSON object of strings. Callbacks that
 * take a Map get it parsed (null when absent or not an object); those that take a String get the
 * JSON text ("{}" when absent).
 */
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MessageReceiver extends BroadcastReceiver {

    private static final String ACTION_RECEIVE = "com.alibaba.sdk.android.push.RECEIVE";
    private static final String ACTION_OPENED = "com.alibaba.push2.action.NOTIFICATION_OPENED";
    private static final String ACTION_REMOVED = "com.alibaba.push2.action.NOTIFICATION_REMOVED";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String kind = intent.getStringExtra("kind");
        String title = intent.getStringExtra("title");
        String summary = intent.getStringExtra("summary");
        String extra = intent.getStringExtra("extraMap");
        if (ACTION_RECEIVE.equals(action)) {
            if ("message".equals(kind)) {
                onMessage(context, new CPushMessage(title));
            } else if ("inApp".equals(kind)) {
                onNotificationReceivedInApp(context, title, summary, toMap(extra),
                        intent.getIntExtra("openType", 0), intent.getStringExtra("openActivity"),
                        intent.getStringExtra("openUrl"));
            } else {
                onNotification(context, title, summary, toMap(extra));
            }
        } else if (ACTION_OPENED.equals(action)) {
            String json = extra == null ? "{}" : extra;
            if ("noAction".equals(kind)) {
                onNotificationClickedWithNoAction(context, title, summary, json);
            } else {
                onNotificationOpened(context, title, summary, json);
            }
        } else if (ACTION_REMOVED.equals(action)) {
            onNotificationRemoved(context, intent.getStringExtra("messageId"));
        }
    }

    private static Map<String, String> toMap(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            Map<String, String> map = new LinkedHashMap<String, String>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, object.optString(key));
            }
            return map;
        } catch (JSONException e) {
            return null;
        }
    }

    public abstract void onNotification(Context context, String title, String summary, Map<String, String> extraMap);

    protected abstract void onNotificationReceivedInApp(Context context, String title, String summary,
            Map<String, String> extraMap, int openType, String openActivity, String openUrl);

    public abstract void onMessage(Context context, CPushMessage cPushMessage);

    public abstract void onNotificationOpened(Context context, String title, String summary, String extraMap);

    public abstract void onNotificationRemoved(Context context, String messageId);

    protected abstract void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap);
}
