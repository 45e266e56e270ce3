/*
 * Part of the server stand-in (see Backend): what the app's server pushes to a user, through the
 * Aliyun push host stand-in (com.alibaba.sdk.android.push.PushChannel). The app binds its device
 * id as the push account (MainApplication) and sends the same id as "mobileCode" when it logs in
 * (auth/login, auth/autoLogin), which the stand-in keeps on the user; a push goes to that account.
 * Types are ALiPushReceiver's: center, node, coupon, express, news, chat, repair, cusStoreOrder,
 * storeOrder.
 */
package backend;

import com.alibaba.sdk.android.push.PushChannel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class Push {

    private Push() {
    }

    /**
     * Pushes a notification of the type to the device the user last logged in on. Returns whether
     * a device got it (false for an unknown user or one who never logged in on a device).
     */
    public static boolean send(State s, String cusId, String type, String title, String summary) {
        return send(s, cusId, type, title, summary, null);
    }

    /** The same, with extra key/value pairs beside "type" in the notification's extras. */
    public static boolean send(State s, String cusId, String type, String title, String summary,
                               Map<String, String> extras) {
        Map<String, Object> user = s.find("users", "cusId", cusId);
        if (user == null || user.get("mobileCode") == null) {
            return false;
        }
        Map<String, String> all = new LinkedHashMap<>();
        if (extras != null) {
            all.putAll(extras);
        }
        all.put("type", type);
        return PushChannel.pushToAccount(String.valueOf(user.get("mobileCode")), title, summary, all) > 0;
    }

    /**
     * Puts a message in the user's message centre (unread) and pushes it ("center"). Returns the
     * message row.
     */
    public static Map<String, Object> message(State s, String cusId, String title, String content) {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("msgId", Integer.parseInt(s.newId()));
        message.put("cusId", cusId);
        message.put("msgTitle", title);
        message.put("msgContent", content);
        message.put("dateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
        message.put("isRead", "UNREAD");
        s.table("messages").add(message);
        send(s, cusId, "center", title, content);
        return message;
    }
}
