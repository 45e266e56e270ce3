/*
 * Signs user 1 in with Bluetooth on, then opens the one-key door screen and from it the share
 * screen, which must list the user's two rooms in order. Picking the second room and sharing by
 * SMS must store a visitor password on the server for that room and put it in an SMS intent. The
 * WeChat and QQ buttons must only show install toasts and start nothing.
 */
package com.solnerix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

import backend.Backend;

/** Job: a visitor password for one of the user's rooms, shared by SMS (WeChat and QQ are not installed). */
@RunWith(RobolectricTestRunner.class)
public class VisitorPasswordTest {

    @Test
    public void aRoomsPasswordFromTheServerGoesIntoAnSmsAndWeChatAndQqAreNotInstalled() {
        Backend backend = AppHost.backend();
        AppHost.signedIn(backend, "1");
        // Robolectric's default adapter is switched on before boot, so the door screen finds
        // Bluetooth enabled.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        AppHost.boot();
        final Activity main = AppHost.follow();
        AppHost.waitUntil(() -> AppHost.texts(main).contains("一键开门"));
        AppHost.textView(main, "一键开门").performClick();
        Activity door = AppHost.follow();
        DoorTest.letScansEnd();
        door.findViewById(R.id.erweimaLL).performClick();
        Activity share = AppHost.follow();
        final ListView rooms = (ListView) share.findViewById(R.id.lv_house);
        AppHost.waitUntil(() -> rooms.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("阳光花园1栋 1单元 101", "翠湖苑2栋 1单元 201"), AppHost.rows(rooms));

        // Position 1 is the second row, the 翠湖苑 room, and the password row checked below must name
        // its node.
        rooms.performItemClick(rooms.getAdapter().getView(1, null, rooms), 1, 1);
        share.findViewById(R.id.duanxinShare).performClick();
        // A one-element array lets the polling lambda keep the intent it finds, since a lambda
        // can't assign a local variable.
        final Intent[] sms = new Intent[1];
        AppHost.waitUntil(() -> (sms[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // The first row of visitorPwds is taken as the password the share just made.
        Map<String, Object> pwd = backend.state.table("visitorPwds").get(0);
        assertEquals("1201", pwd.get("nodeId"));
        assertEquals(Intent.ACTION_VIEW, sms[0].getAction());
        assertEquals("vnd.android-dir/mms-sms", sms[0].getType());
        String body = sms[0].getStringExtra("sms_body");
        assertTrue(body, body.contains("翠湖苑") && body.contains("您的通行密码是：" + pwd.get("visitorPwd")));

        share.findViewById(R.id.weixinShare).performClick();
        AppHost.waitUntil(() -> "请安装微信".equals(ShadowToast.getTextOfLatestToast()));
        share.findViewById(R.id.qqShare).performClick();
        AppHost.waitUntil(() -> "请安装手机QQ".equals(ShadowToast.getTextOfLatestToast()));
        // The SMS intent was already taken off the queue during the wait above, so null here shows
        // neither install prompt started an activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
