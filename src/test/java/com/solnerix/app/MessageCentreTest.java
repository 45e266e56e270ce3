/*
 * Checks the message centre against a scripted backend: reading a message, paging to older ones,
 * reloading on a push, the notification that opens the screen and the empty state. openMessages
 * signs a user in, boots the app and opens the centre from the personal centre tab. The shared
 * backend field must be set from AppHost.backend() before openMessages, which passes it to
 * signedIn. Rows are compared as flattened texts, in which the top row's time comes first and its
 * read state second.
 */
package com.solnerix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;
import backend.Push;
import handmark.pulltorefresh.library.PullToRefreshListView;

/** Job: the message centre, from the personal centre's row or a "center" push. */
@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest {

    /**
     * Each test sets this field before openMessages reads it.
     */
    private Backend backend;

    private Activity openMessages(String cusId) {
        AppHost.signedIn(backend, cusId);
        AppHost.boot();
        Activity main = AppHost.follow();
        main.findViewById(R.id.main_tab_personalcenter).performClick();
        main.findViewById(R.id.messageCenterRL).performClick();
        Activity messages = AppHost.follow();
        assertTrue(messages instanceof PersonalMessageActivity);
        return messages;
    }

    private static ListView list(Activity messages) {
        return ((PullToRefreshListView) messages.findViewById(R.id.message_list)).getRefreshableView();
    }

    @Test
    public void aTappedMessageIsMarkedReadAndShownAndClosingItReloads() {
        backend = AppHost.backend();
        Activity messages = openMessages("1");
        final ListView list = list(messages);
        // Waits for the bill notice, the newest seeded message for user 1.
        AppHost.waitUntil(() -> AppHost.rows(list).contains("您12月的物业费账单已生成。"));
        List<String> rows = AppHost.rows(list);
        // The newest message comes first, with its time as the first text and its unread mark 未读
        // as the second. The full row text is used as the failure message.
        assertEquals(rows.toString(), "2026-12-12 09:00", rows.get(0));
        assertEquals("未读", rows.get(1));
        assertTrue(rows.containsAll(java.util.Arrays.asList("欢迎使用社区服务。", "2026-12-01 08:00")));
        // Only one seeded message is unread.
        assertEquals(1, rows.stream().filter("未读"::equals).count());

        // Position 1 holds the bill message, as the dialog's title and text checked below confirm.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(dialog).containsAll(java.util.Arrays.asList("物业费账单", "您12月的物业费账单已生成。")));
        // Opening the message has already marked its backend row as READ.
        assertEquals("READ", backend.state.find("messages", "msgId", "16021").get("isRead"));
        // Closing the dialog with its negative button reloads the list, after which no row shows
        // 未读.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.waitUntil(() -> !AppHost.rows(list).contains("未读"));
    }

    @Test
    public void pullingUpLoadsTheOlderMessages() {
        backend = AppHost.backend();
        // Adds 25 read messages for user 1, with ids 16101 to 16125, so the user has more messages
        // than the first page holds.
        for (int i = 1; i <= 25; i++) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("msgId", 16100 + i);
            m.put("cusId", "1");
            m.put("msgTitle", "通知" + i);
            m.put("msgContent", "第" + i + "条通知");
            // The day is padded to two digits, so i = 5 gives 05.
            m.put("dateTime", String.format("2026-12-%02d 10:00", i));
            m.put("isRead", "READ");
            backend.state.table("messages").add(m);
        }
        Activity messages = openMessages("1");
        PullToRefreshListView refresh = (PullToRefreshListView) messages.findViewById(R.id.message_list);
        final ListView list = refresh.getRefreshableView();
        AppHost.waitUntil(() -> AppHost.rows(list).contains("第25条通知"));
        // The oldest added notices are not on the first page.
        assertFalse(AppHost.rows(list).contains("第5条通知"));

        // Pulling up loads the next page, which reaches the 5th notice and the seeded welcome
        // message.
        NoticeTest.pullUp(refresh);
        AppHost.waitUntil(() -> AppHost.rows(list).contains("第5条通知"));
        assertTrue(AppHost.rows(list).contains("欢迎使用社区服务。"));

        // a push then reloads from the first page: the new message and the newest stay in the list
        Push.message(backend.state, "1", "停车提醒", "请勿占用消防通道。");
        AppHost.waitUntil(() -> AppHost.rows(list).contains("请勿占用消防通道。"));
        assertTrue(AppHost.rows(list).contains("第25条通知"));
    }

    @Test
    public void aMessagePushReloadsTheOpenListAlsoAfterTheUserCameBack() {
        backend = AppHost.backend();
        Activity messages = openMessages("1");
        final ListView list = list(messages);
        AppHost.waitUntil(() -> AppHost.rows(list).contains("欢迎使用社区服务。"));
        // The push comes after the screen was left and resumed, and the same list object must
        // still reload.
        AppHost.leaveAndReturn(messages);
        Push.message(backend.state, "1", "停车提醒", "请勿占用消防通道。");
        AppHost.waitUntil(() -> AppHost.rows(list).contains("请勿占用消防通道。"));
    }

    @Test
    public void aMessageNotificationOpensTheMessageCentre() throws Exception {
        backend = AppHost.backend();
        AppHost.signedIn(backend, "1");
        AppHost.boot();
        AppHost.follow();
        Push.message(backend.state, "1", "缴费成功", "您的物业费已缴清。");
        final NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is posted for the pushed message.
        AppHost.waitUntil(() -> shadowOf(manager).getAllNotifications().size() == 1);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("缴费成功", shown.extras.getString(Notification.EXTRA_TITLE));
        // Sending the content intent records the activity it starts. The one-element array lets
        // the lambda store that intent, since a lambda can only capture effectively final locals.
        shown.contentIntent.send();
        final Intent[] next = new Intent[1];
        AppHost.waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // Robolectric only records a started activity, so the captured intent is started here by
        // hand.
        Activity messages = AppHost.start(next[0]);
        assertTrue(messages instanceof PersonalMessageActivity);
        final ListView list = list(messages);
        AppHost.waitUntil(() -> AppHost.rows(list).contains("您的物业费已缴清。"));
        // The pushed message is on top and unread.
        assertEquals("未读", AppHost.rows(list).get(1));
    }

    @Test
    public void aUserWithNoMessagesSeesAnEmptyList() {
        backend = AppHost.backend();
        Activity messages = openMessages("2");
        // 暂无数据 is the empty-state text.
        AppHost.waitUntil(() -> AppHost.texts(messages).contains("暂无数据"));
        // The adapter reports one row beyond the message rows, so a count of 1 means there are no
        // messages.
        assertEquals(0, list(messages).getAdapter().getCount() - 1);
    }
}
