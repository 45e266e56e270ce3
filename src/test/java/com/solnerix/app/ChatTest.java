/*
 * Robolectric tests that drive the complaint chat screen against an in-process backend: chat()
 * walks from the home screen to complaint TS10011, and each test then acts on the chat and checks
 * both the visible rows and the backend's "complainFlows" table. The tests seed that table before
 * opening the chat and read it back afterwards through sent(), so the Backend instance is the
 * state the app and the assertions share. pullDown() makes a pull-to-refresh gesture from raw
 * touch events, and readAll() collects fetched upload bytes for comparison.
 */
package com.solnerix.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;
import backend.PropertyEndpoints;
import com.midalor.entity.ChatListResponse;
import handmark.pulltorefresh.library.PullToRefreshListView;

/** Job: the complaint chat: history, text, pictures, voice, and the staff's reply through the push. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /** From the home COMPLAIN card to the chat of complaint TS10011. */
    static Activity chat(Backend backend) {
        Activity main = NoticeTest.home(backend);
        ListView events = ((PullToRefreshListView) main.findViewById(R.id.lv_main)).getRefreshableView();
        // The complaint has to be listed before the COMPLAIN card is clicked, or the next screen
        // may open before that data has loaded.
        AppHost.waitUntil(() -> AppHost.rows(events).contains("TS10011"));
        NoticeTest.card(events, "COMPLAIN").performClick();
        Activity complaints = AppHost.follow();
        assertTrue(complaints instanceof TemenemtComplainActivity);
        // The refreshable list may not exist yet when the complaints screen opens, so the null
        // check guards the rows lookup inside the same wait.
        AppHost.waitUntil(() -> NoticeTest.list(complaints, 0, R.id.lisView) != null
                && AppHost.rows(NoticeTest.list(complaints, 0, R.id.lisView).getRefreshableView()).contains("TS10011"));
        ListView list = NoticeTest.list(complaints, 0, R.id.lisView).getRefreshableView();
        // The row view is built from the adapter for position 1 and passed as the clicked view,
        // with 1 as both position and id.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Activity chat = AppHost.follow();
        assertTrue(chat instanceof ChatActivityNew);
        assertTrue(AppHost.texts(chat).contains("TS10011"));
        return chat;
    }

    static ListView messages(Activity chat) {
        return ((PullToRefreshListView) chat.findViewById(R.id.lv_chat)).getRefreshableView();
    }

    static void pullDown(PullToRefreshListView refresh) {
        ListView list = refresh.getRefreshableView();
        // Scrolling stops once the first item is visible and its top is not above the list edge;
        // 200 steps of 100 px cap the climb at 20,000 px.
        for (int i = 0; i < 200 && (list.getFirstVisiblePosition() > 0 || list.getChildAt(0).getTop() < 0); i++) {
            list.scrollListBy(-100); // the user scrolls up to the first message
            // Idling 20 ms after each step lets the list lay out again before the loop condition
            // reads its children.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Every event shares t as down and event time, so the gesture needs no real elapsed time.
        long t = SystemClock.uptimeMillis();
        float x = refresh.getWidth() / 2f;
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        // Starting from the down point at y=10, 60 moves of 10 px drag down to y=610, which is far
        // enough to trigger the header refresh.
        for (int y = 20; y <= 610; y += 10) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 610, 0));
    }

    @Test
    public void historyPagesBackTheStaffReplyArrivesByPushAndTextIsSent() {
        Backend backend = AppHost.backend();
        // Twenty-five text messages: odd i are from the resident 赵住户 and even i from the staff
        // member, so sent() matches 13 of them.
        for (int i = 1; i <= 25; i++) {
            Map<String, Object> f = new HashMap<>();
            f.put("complainId", "10011");
            f.put("chatPersonName", i % 2 == 0 ? "物业客服小张" : "赵住户");
            f.put("contentType", "TEXT");
            f.put("content", "第" + i + "条消息");
            f.put("read", true);
            backend.state.table("complainFlows").add(f);
        }
        Activity chat = chat(backend);
        ListView list = messages(chat);
        AppHost.waitUntil(() -> AppHost.rows(list).contains("第25条消息"));
        // Messages 6 to 25 are on screen and message 5 is not, so the first page holds the 20
        // newest, oldest first.
        assertTrue(AppHost.rows(list).contains("第6条消息"));
        assertFalse(AppHost.rows(list).contains("第5条消息"));
        List<String> rows = AppHost.rows(list);
        assertTrue(rows.indexOf("第6条消息") < rows.indexOf("第25条消息"));

        pullDown((PullToRefreshListView) chat.findViewById(R.id.lv_chat));
        // The message that is already stored is older than all 25 seeded ones, so it only appears
        // after the pull loads the earlier page.
        AppHost.waitUntil(() -> AppHost.rows(list).contains("楼下晚上十点后还在施工"));
        rows = AppHost.rows(list);
        assertTrue(rows.indexOf("楼下晚上十点后还在施工") < rows.indexOf("第5条消息"));
        assertTrue(rows.indexOf("第5条消息") < rows.indexOf("第6条消息"));

        PropertyEndpoints.staffReply(backend, "10011", "施工方已承诺今晚十点前停工");
        AppHost.waitUntil(() -> AppHost.rows(list).contains("施工方已承诺今晚十点前停工"));
        rows = AppHost.rows(list);
        // A push reply is appended as the newest row, at the bottom.
        assertEquals("施工方已承诺今晚十点前停工", rows.get(rows.size() - 1));

        // Input of only spaces still shows the send button, but the click must not add a row to
        // the table.
        AppHost.type(chat, R.id.chat_input_edit_text, "   ");
        assertEquals(View.VISIBLE, chat.findViewById(R.id.btn_send).getVisibility());
        int before = backend.state.table("complainFlows").size();
        chat.findViewById(R.id.btn_send).performClick();
        // The 500 ms idle gives any request a chance to finish before the row count is compared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(before, backend.state.table("complainFlows").size());

        AppHost.type(chat, R.id.chat_input_edit_text, "谢谢，今晚看看效果");
        chat.findViewById(R.id.btn_send).performClick();
        AppHost.waitUntil(() -> AppHost.rows(list).contains("谢谢，今晚看看效果"));
        // After a real send the box is cleared and the send button hides.
        assertEquals(View.GONE, chat.findViewById(R.id.btn_send).getVisibility());
    }

    @Test
    public void aMessageTheServerFailsToTakeIsReportedAndStaysInTheBox() {
        Backend backend = AppHost.backend();
        Activity chat = chat(backend);
        AppHost.waitUntil(() -> AppHost.rows(messages(chat)).contains("已联系施工方，今晚停工"));
        // the server errs on storing it
        backend.state.tables.put("complainFlows", Collections.unmodifiableList(backend.state.table("complainFlows")));
        AppHost.type(chat, R.id.chat_input_edit_text, "请尽快处理");
        chat.findViewById(R.id.btn_send).performClick();
        AppHost.waitUntil(() -> "连接服务器失败".equals(ShadowToast.getTextOfLatestToast()));
        // The failed text stays in the input so the user can send it again.
        assertEquals("请尽快处理", ((TextView) chat.findViewById(R.id.chat_input_edit_text)).getText().toString());
    }

    @Test
    @Config(shadows = DeviceParts.Microphone.class)
    public void picturesFromCameraAndAlbumAndAVoiceMessageAreSentAndTheVoicePlays() throws Exception {
        Backend backend = AppHost.backend();
        DeviceParts.grant();
        File album = DeviceParts.picture("album.png", Color.YELLOW);
        Activity chat = chat(backend);
        ListView list = messages(chat);
        AppHost.waitUntil(() -> AppHost.rows(list).contains("已联系施工方，今晚停工"));

        chat.findViewById(R.id.chat_more_button).performClick();
        // The menu is a PopupWindow, so its buttons are found through the app's latest popup and
        // not through the activity.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.btn_take_photo).performClick();
        DeviceParts.camera(chat, true);
        // Only the resident's IMAGE rows are counted, so one row means the camera picture has been
        // stored.
        AppHost.waitUntil(() -> sent(backend, "IMAGE").size() == 1);
        chat.findViewById(R.id.chat_more_button).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_pick_photo).performClick();
        DeviceParts.pick(chat, album);
        AppHost.waitUntil(() -> sent(backend, "IMAGE").size() == 2);
        // The stored content is a path, and the fetch checks that the album file arrived byte for
        // byte.
        String albumUrl = "http://images.homeservice.example" + sent(backend, "IMAGE").get(1).get("content");
        try (InputStream in = new URL(albumUrl).openStream()) {
            assertArrayEquals(java.nio.file.Files.readAllBytes(album.toPath()), readAll(in));
        }

        chat.findViewById(R.id.chat_switch_input_button).performClick();
        View voice = chat.findViewById(R.id.chat_voice_button);
        assertEquals(View.VISIBLE, voice.getVisibility());
        long t = SystemClock.uptimeMillis();
        voice.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Holding for 2050 ms is recorded as a length of "2", and the row shows it as 2".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2050));
        voice.dispatchTouchEvent(MotionEvent.obtain(t, t + 2050, MotionEvent.ACTION_UP, 10, 10, 0));
        AppHost.waitUntil(() -> sent(backend, "VOICE").size() == 1);
        assertEquals("2", sent(backend, "VOICE").get(0).get("chatVoiceTime"));
        AppHost.waitUntil(() -> AppHost.rows(list).contains("2\""));

        List<DataSource> played = new ArrayList<>();
        // Every data source the player opens is recorded, and each is reported as 2000 ms long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(2000, 0);
        });
        // The scan starts at position 1 and runs to the first row whose item is a VOICE message;
        // it has no upper bound.
        int row = 1;
        while (!"VOICE".equals(((ChatListResponse.ItemChat) list.getAdapter().getItem(row)).getContentType())) {
            row++;
        }
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        String voiceUrl = "http://images.homeservice.example" + sent(backend, "VOICE").get(0).get("content");
        assertEquals(DataSource.toDataSource(voiceUrl), played.get(0));
        try (InputStream in = new URL(voiceUrl).openStream()) {
            // ISO-8859-1 maps each byte to one char, so the check on the suffix reads the raw
            // bytes.
            assertTrue(new String(readAll(in), "ISO-8859-1").endsWith("voice"));
        }
    }

    /** The user's messages of the type in complaint TS10011, as the server keeps them. */
    static List<Map<String, Object>> sent(Backend backend, String type) {
        List<Map<String, Object>> out = new ArrayList<>();
        // The resident name set in the seeding loop separates the user's own messages from the
        // staff's, in the order the backend returns them.
        for (Map<String, Object> f : backend.state.where("complainFlows", "complainId", "10011")) {
            if (type.equals(f.get("contentType")) && "赵住户".equals(f.get("chatPersonName"))) {
                out.add(f);
            }
        }
        return out;
    }

    static byte[] readAll(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reading stops on the first read that returns 0 or -1, in chunks of up to 4096 bytes.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
