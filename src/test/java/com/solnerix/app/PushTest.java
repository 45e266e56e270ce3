/*
 * Drives the app under Robolectric against the in-process backend and checks push handling from
 * start to finish. Push.send delivers a message to a user, and the app then either posts an
 * EventBus event that an open screen reloads on, or shows a system notification whose
 * PendingIntent starts a screen. The Events subscriber collects posted events so tests can count
 * and inspect them; a test registers it and the @After method removes it. The helpers shown and
 * open poll the shadow NotificationManager and the shadow application's started-activity queue.
 * Each test builds its own backend, signs a user in and boots the app before sending anything.
 */
package com.solnerix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;
import backend.Push;
import util.SharedPreferencesUtil;

import com.midalor.app.MainApplication;
import com.midalor.eventbean.ChatEvent;
import com.midalor.eventbean.ComplainEvent;
import com.midalor.eventbean.CouponEvent;
import com.midalor.eventbean.ExpressEvent;
import com.midalor.eventbean.NoticeEvent;
import com.midalor.eventbean.RepairEvent;
import com.midalor.util.ActivityStack;
import com.solnerix.business.activity.BusinessOrderListActivity;

/**
 * Job: the server pushes through the push stand-in; each type reaches its screen's refresh, and
 * opening its notification opens its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** What reaches the event bus, as the type's screen would get it. */
    public static class Events {
        /**
         * Events are added on whichever thread posts them, since no thread mode is set. Tests poll
         * its size with waitUntil and clear it between table rows.
         */
        final List<Object> got = new ArrayList<>();

        /**
         * There is one handler per event class. EventBus picks the handler by the posted object's
         * class, so an event of any class not listed here is never recorded.
         */
        @Subscribe
        public void on(CouponEvent e) {
            got.add(e);
        }

        @Subscribe
        public void on(ExpressEvent e) {
            got.add(e);
        }

        @Subscribe
        public void on(NoticeEvent e) {
            got.add(e);
        }

        @Subscribe
        public void on(ComplainEvent e) {
            got.add(e);
        }

        @Subscribe
        public void on(ChatEvent e) {
            got.add(e);
        }

        @Subscribe
        public void on(RepairEvent e) {
            got.add(e);
        }

        /**
         * Catches String events. The SCREENS row stores the expected text itself in column 2 so
         * the check can compare it directly.
         */
        @Subscribe
        public void on(String e) {
            got.add(e);
        }
    }

    /**
     * JUnit makes a new test object for each test, so each test starts with a fresh, empty
     * subscriber.
     */
    private final Events events = new Events();
    private Backend backend;

    @After
    public void unregister() {
        // Only one test registers, but every test shares this teardown. The default bus is static,
        // so a registration left behind would carry into later tests in the same run.
        if (EventBus.getDefault().isRegistered(events)) {
            EventBus.getDefault().unregister(events);
        }
    }

    /**
     * Polls until a notification whose EXTRA_TITLE equals title has been posted, then returns it.
     * The one-element array lets the lambda hand back the match, because a lambda can only capture
     * effectively final locals.
     */
    private static Notification shown(final String title) {
        final NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        final Notification[] found = new Notification[1];
        AppHost.waitUntil(() -> {
            for (Notification n : shadowOf(manager).getAllNotifications()) {
                // Calling equals on title still works for notifications without a title, where
                // getString returns null.
                if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) {
                    found[0] = n;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The user taps the notification; returns the intent of the screen the app starts. */
    private static Intent open(String title) throws PendingIntent.CanceledException {
        // Calling send fires the content intent as a tap would. getNextStartedActivity drains the
        // shadow queue one entry at a time, so each call to open consumes the intent it returns.
        shown(title).contentIntent.send();
        final Intent[] next = new Intent[1];
        // Assigning inside the condition keeps the intent the moment it appears. Polling allows
        // for a start that happens after send returns.
        AppHost.waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Type, the screen its push refreshes, the event it posts (or its text), the screen its notification opens. */
    private static final String[][] SCREENS = {
            {"coupon", "MyCouponActivity", "CouponEvent", "MyCouponActivity"},
            {"express", "MyExpressActivity", "ExpressEvent", "MyExpressActivity"},
            {"news", "ViallageNoticeActivityNew", "NoticeEvent", "ViallageNoticeActivityNew"},
            {"chat", "TemenemtComplainActivity", "ComplainEvent", "TemenemtComplainActivity"},
            {"repair", "RepairProptryActivity", "RepairEvent", "RepairProptryActivity"},
            {"cusStoreOrder", "MyOrderListActivity", "cusStoreOrder", "MyOrderListActivity"}, // a String event: the text the order tabs reload on
            // last: the host doesn't destroy a finished screen, so ActivityStack keeps it on top
            // and the next row's push would find a chat screen "open"
            {"chat", "ChatActivityNew", "ChatEvent", "TemenemtComplainActivity"},
    };

    /**
     * For each row, the test first pushes with no screen of that type open, so no event may arrive
     * and the notification must open column 3's class. It then launches column 1's screen, pushes
     * again, and expects exactly one event matching column 2.
     */
    @Test
    public void eachTypeRefreshesItsOpenScreenOnlyAndItsNotificationOpensIt() throws Exception {
        backend = AppHost.backend();
        AppHost.signedIn(backend, "1");
        AppHost.boot();
        Activity main = AppHost.follow();
        EventBus.getDefault().register(events);
        for (String[] screen : SCREENS) {
            // not open: no refresh; the notification opens the screen
            assertTrue(Push.send(backend.state, "1", screen[0], screen[1] + "有更新", "点开看看"));
            // The title is built from the screen name. This keeps the titles unique even for the
            // two chat rows, which share a type.
            Intent opened = open(screen[1] + "有更新");
            // The row's type is the assertion message, so a failure names the row.
            assertEquals(screen[0], "com.solnerix.app." + screen[3], opened.getComponent().getClassName());
            // Zero events shows that, with the screen closed, the push produced only a
            // notification.
            assertEquals(0, events.got.size());

            // open: the push reaches its refresh
            Activity open = AppHost.launch(Class.forName("com.solnerix.app." + screen[1]).asSubclass(Activity.class),
                    new Intent(main, Class.forName("com.solnerix.app." + screen[1])));
            Push.send(backend.state, "1", screen[0], screen[1] + "又有更新", "");
            // The wait needs exactly one event, so a push that reached two handlers would keep it
            // from passing.
            AppHost.waitUntil(() -> events.got.size() == 1);
            Object got = events.got.get(0);
            // Class events are compared by simple name and String events by their text, matching
            // how column 2 is written. For example, the coupon row expects "CouponEvent" and the
            // cusStoreOrder row expects "cusStoreOrder".
            assertEquals(screen[0], screen[2], got instanceof String ? got : got.getClass().getSimpleName());
            // Clearing the list keeps the next row's zero-event check meaningful.
            events.got.clear();
            open.finish();
        }
    }

    @Test
    public void aMerchantsActionIsPushedToTheBuyersDevice() throws Exception {
        backend = AppHost.backend();
        // Giving user 1601 a token lets the raw HTTP call below authenticate as the merchant,
        // while the app itself is signed in as the buyer, 1602.
        backend.state.find("users", "cusId", "1601").put("loginToken", "token-of-the-merchant");
        AppHost.signedIn(backend, "1602");
        AppHost.boot();
        AppHost.follow();
        // the merchant, on another device, accepts the buyer's order
        HttpURLConnection post = (HttpURLConnection) new URL("https://www.service.example/interface/store/merchant-order-affirm").openConnection();
        // setDoOutput turns the connection into a POST that carries the form body written below.
        post.setDoOutput(true);
        post.setRequestProperty("login-token", "token-of-the-merchant");
        try (OutputStream out = post.getOutputStream()) {
            out.write("cusId=1601&payRecordId=16011&money=".getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode is what sends the request. Only after a 200 is the buyer's notification
        // expected.
        assertEquals(200, post.getResponseCode());
        assertEquals("空调清洗：商家已接单", shown("订单服务中").extras.getString(Notification.EXTRA_TEXT));
        // The same notification, once tapped, opens the buyer's order list.
        assertEquals(MyOrderListActivity.class.getName(), open("订单服务中").getComponent().getClassName());
    }

    @Test
    public void aResidentsNewOrderIsPushedToTheStoreOwnerAndItsNotificationOpensTheOrders() throws Exception {
        backend = AppHost.backend();
        AppHost.signedIn(backend, "1601");
        AppHost.boot();
        AppHost.follow();
        // a resident, on another device, buys a service of the owner's store
        String bought = Gateway.post("https://www.service.example/interface/cash/store-serve-buy",
                "cusId=1602&communityId=11&storeServeId=13205");
        // The order number shown in the owner's list is "NO." followed by the payRecordId from the
        // data object of the buy response.
        String number = "NO." + new JSONObject(bought).getJSONObject("data").getString("payRecordId");
        assertEquals("好帮手家政：地板打蜡", shown("您有新订单").extras.getString(Notification.EXTRA_TEXT));

        // AppHost.start launches the intent the tap produced, so the list screen is actually
        // created and can be searched.
        Activity orders = AppHost.start(open("您有新订单"));
        assertTrue(orders instanceof BusinessOrderListActivity);
        // Waits for both the list view and a row with the new order's number, because the orders
        // load after the screen starts.
        AppHost.waitUntil(() -> orders.getWindow().getDecorView().findViewById(R.id.recyclerView) != null
                && AppHost.find(orders.getWindow().getDecorView(), number) != null);
    }

    @Test
    public void aBoundHouseRefreshesTheUserLocksAndCommunities() {
        backend = AppHost.backend();
        AppHost.signedIn(backend, "2");
        AppHost.boot();
        Activity main = AppHost.follow();
        // The main title shows the current community. Waiting on it fixes the starting value
        // before the binding changes it.
        final TextView title = (TextView) main.findViewById(R.id.titleTV);
        AppHost.waitUntil(() -> "幸福社区".equals(title.getText().toString()));

        // the property binds the user to a house, and the server pushes "node"
        Map<String, Object> binding = new HashMap<>();
        binding.put("cusId", "2");
        binding.put("nodeId", "1101");
        binding.put("communityId", "11");
        binding.put("identity", "PROPRIETOR");
        // The binding row is stored before the push, so the reload the app does on "node" finds
        // the new house.
        backend.state.table("bindings").add(binding);
        Push.send(backend.state, "2", "node", "房屋绑定成功", "阳光花园 1栋 1单元 101");

        // The title change, the user's bind flag, the community id and the saved lock list
        // together show that user, communities and locks were all reloaded.
        AppHost.waitUntil(() -> "阳光花园".equals(title.getText().toString()));
        assertTrue(MainApplication.getInstance().getUser_2().isBindState());
        assertEquals("11", MainApplication.getInstance().getCommunityInfo().getCommunityId());
        // The lock list is read back from SharedPreferences as text, and the only check is that it
        // contains the new house's lock address.
        AppHost.waitUntil(() -> String.valueOf(SharedPreferencesUtil.getData(main, "doorLockList", "")).contains("A4:C1:38:00:00:11"));
    }

    @Test
    public void aSignedOutUsersNotificationOpensTheScreenOnTopOrTheStart() throws Exception {
        backend = AppHost.backend();
        AppHost.signedIn(backend, "1");
        AppHost.boot();
        AppHost.follow();
        // Clearing the user acts as a sign-out while the main screen stays open.
        MainApplication.getInstance().setUser(null);
        Push.send(backend.state, "1", "coupon", "送您一张券", "");
        // With a screen still open, the tap lands on MainActivity rather than on the coupon
        // screen.
        assertEquals(MainActivity.class.getName(), open("送您一张券").getComponent().getClassName());

        // with no screen open at all
        ActivityStack.finishAllActivity();
        // After finishAllActivity the stack is empty, so a tap on the same kind of notification
        // falls back to WelcomeActivity.
        Push.send(backend.state, "1", "repair", "报修已完成", "");
        assertEquals(WelcomeActivity.class.getName(), open("报修已完成").getComponent().getClassName());
    }

    @Test
    public void aSignedInUsersNotificationWithNoScreenOpenOpensTheStart() throws Exception {
        backend = AppHost.backend();
        AppHost.main(backend, "1");
        ActivityStack.finishAllActivity();
        Push.send(backend.state, "1", "repair", "报修已完成", "");
        // Being signed in makes no difference here: with no screen open, the tap still starts
        // WelcomeActivity.
        assertEquals(WelcomeActivity.class.getName(), open("报修已完成").getComponent().getClassName());
    }
}
