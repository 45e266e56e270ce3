/*
 * Checks the home tab: the community pager switching the title, weather and event list; and the
 * repair shortcut routing by sign-in state. With no user signed in, the shortcut leads to login.
 * For user "2", who has no house bound, it leads to a bind dialog whose confirm opens
 * MyPlaceManagerActivity. Each test makes the backend first, stores the sign-in state or
 * preferences before AppHost.boot, then takes the home activity with follow.
 */
package com.solnerix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import Config.BasePathConstants;
import backend.Backend;
import handmark.pulltorefresh.library.PullToRefreshListView;
import util.SharedPreferencesUtil;

/** Job: the home tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void showsEachCommunityWithItsWeatherAndEventsAndSwipingChangesIt() {
        Backend backend = AppHost.backend();
        AppHost.signedIn(backend, "1");
        AppHost.boot();
        final Activity main = AppHost.follow();
        final TextView title = (TextView) main.findViewById(R.id.titleTV);
        final TextView weather = (TextView) main.findViewById(R.id.weatherTV);
        final ListView events = ((PullToRefreshListView) main.findViewById(R.id.lv_main)).getRefreshableView();
        // Weather and events load separately, so the wait needs both before the first community is
        // checked.
        AppHost.waitUntil(() -> "晴".equals(weather.getText().toString())
                && AppHost.rows(events).contains("停水通知"));
        assertEquals("阳光花园", title.getText().toString());
        assertTrue(AppHost.rows(events).contains("报修已受理"));
        // The banner pager holds one page per community.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.vp_banner)).getAdapter().getCount());

        // the start asks for the first community several times: the user swipes once all is answered
        AppHost.settle(backend);
        ((ViewPager) main.findViewById(R.id.vp_banner)).setCurrentItem(1);
        // Swiping to page 1 reloads weather and events for the second community and drops the
        // first one's events.
        AppHost.waitUntil(() -> "小雨".equals(weather.getText().toString())
                && AppHost.rows(events).contains("电梯保养"));
        assertEquals("翠湖苑", title.getText().toString());
        assertTrue(!AppHost.rows(events).contains("停水通知"));
        // The swipe also sets the app-wide community to "12", the second page's community.
        assertEquals("12", com.midalor.app.MainApplication.getInstance().getCommunityInfo().getCommunityId());
    }

    @Test
    public void shortcutsSendALoggedOutUserToLogIn() {
        AppHost.backend();
        // With FIRST_BOOT stored as false and no user signed in, the app boots straight to the
        // home screen.
        SharedPreferencesUtil.saveData(RuntimeEnvironment.getApplication(), BasePathConstants.FIRST_BOOT, false);
        AppHost.boot();
        Activity main = AppHost.follow();
        AppHost.waitUntil(() -> AppHost.texts(main).contains("报事报修"));

        AppHost.textView(main, "报事报修").performClick();
        assertTrue(AppHost.follow() instanceof LoginActivity);
    }

    @Test
    public void shortcutsAskAnUnboundUserToBindAHouse() {
        Backend backend = AppHost.backend();
        // User "2" is signed in but has no house bound.
        AppHost.signedIn(backend, "2");
        AppHost.boot();
        Activity main = AppHost.follow();
        AppHost.waitUntil(() -> AppHost.texts(main).contains("报事报修"));

        AppHost.textView(main, "报事报修").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView sure = AppHost.textView(dialog, "确定");
        assertTrue(AppHost.texts(dialog).contains("您还未绑定房间，是否现在绑定?"));
        // Confirming the bind dialog opens the house manager screen.
        sure.performClick();
        assertTrue(AppHost.follow() instanceof MyPlaceManagerActivity);
    }
}
