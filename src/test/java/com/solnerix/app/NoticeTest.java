/*
 * Covers community notices and the home cards. Notices are seeded into the backend's shared news
 * table. The notice pager's lists are found through its fragments, and a synthetic upward drag
 * loads later pages; NewsTest reuses that drag. The notice test checks paging, opens a notice's
 * web page, then sends a push and expects the pager to be rebuilt from its first page. The card
 * test taps the NEWS and ADVERTISEMENT cards on the home list and checks the pages they open.
 */
package com.solnerix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import backend.Backend;
import backend.Push;
import com.midalor.entity.MainBottomView;
import handmark.pulltorefresh.library.PullToRefreshListView;

/** Job: community notices, their detail pages, the notice push, and the home NEWS and ADVERTISEMENT cards. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    /**
     * Adds a NOTICE row to the news table and returns the same map, so a caller could still change
     * it after seeding. Its content is the title plus a fixed suffix.
     */
    static Map<String, Object> notice(Backend backend, String id, String communityId, String title) {
        Map<String, Object> n = new HashMap<>();
        n.put("newsId", id);
        n.put("newsType", "NOTICE");
        n.put("communityId", communityId);
        n.put("title", title);
        n.put("informationDate", "2026-12-14");
        n.put("content", title + "的内容");
        backend.state.table("news").add(n);
        return n;
    }

    /** The list of the community page at the index (the pager's fragments, in community order). */
    static PullToRefreshListView list(Activity screen, int page, int id) {
        // Fragments are scanned in the manager's order, and only those whose view holds the id
        // count. Index 0 is therefore the first such page. A page not yet built is left out, and
        // an index past the end gives null, which callers poll on.
        List<PullToRefreshListView> lists = new ArrayList<>();
        for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && f.getView().findViewById(id) != null) {
                lists.add((PullToRefreshListView) f.getView().findViewById(id));
            }
        }
        return page < lists.size() ? lists.get(page) : null;
    }

    static String page(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // The \A delimiter matches only at the start of input, so next returns the whole
            // stream as one token.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    static void pullUp(PullToRefreshListView refresh) {
        ListView list = refresh.getRefreshableView();
        // Scrolling to the last row first puts the list at its end, so the upward drag counts as
        // pulling for more rather than as a scroll.
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        float x = refresh.getWidth() / 2f;
        // Every event shares timestamp t and the horizontal centre. The drag starts at y 300 and
        // moves up in 10-pixel steps, 30 moves in all, before ACTION_UP at y 0.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 300, 0));
        for (int y = 290; y >= 0; y -= 10) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 0, 0));
    }

    static Activity home(Backend backend) {
        AppHost.signedIn(backend, "1001");
        AppHost.boot();
        Activity main = AppHost.follow();
        // Waiting for the 小区公告 label ensures the home screen has loaded before callers tap
        // anything on it.
        AppHost.waitUntil(() -> AppHost.texts(main).contains("小区公告"));
        return main;
    }

    @Test
    public void noticesOfEachCommunityPageByPullingUpOpenTheirPageAndReloadOnThePush() throws Exception {
        Backend backend = AppHost.backend();
        // Seeds notices 10101 to 101022, titled 阳光花园通知1 to 22, all in community 11.
        for (int i = 1; i <= 22; i++) {
            notice(backend, "1010" + i, "11", "阳光花园通知" + i);
        }
        Activity main = home(backend);
        AppHost.textView(main, "小区公告").performClick();
        Activity notices = AppHost.follow();
        assertTrue(notices instanceof ViallageNoticeActivityNew);
        // Waiting on a row in page 1 ensures both pages exist before page 0 is read.
        AppHost.waitUntil(() -> list(notices, 1, R.id.lisView) != null
                && AppHost.rows(list(notices, 1, R.id.lisView).getRefreshableView()).contains("电梯保养"));
        ListView sunny = list(notices, 0, R.id.lisView).getRefreshableView();
        // The first load must show notice 19 and the seeded 停水通知 but not notice 20, so the rest
        // waits for a pull-up.
        AppHost.waitUntil(() -> AppHost.rows(sunny).contains("阳光花园通知19"));
        assertTrue(AppHost.rows(sunny).contains("停水通知"));
        assertFalse(AppHost.rows(sunny).contains("阳光花园通知20"));
        assertFalse(AppHost.rows(list(notices, 1, R.id.lisView).getRefreshableView()).contains("阳光花园通知1"));

        pullUp(list(notices, 0, R.id.lisView));
        AppHost.waitUntil(() -> AppHost.rows(sunny).contains("阳光花园通知22"));
        // After the pull-up, notice 22 is listed and notice 1 still is, so the next page was
        // appended.
        assertTrue(AppHost.rows(sunny).contains("阳光花园通知1"));

        int row = 1; // after the header, the seeded notice
        sunny.performItemClick(sunny.getAdapter().getView(row, null, sunny), row, row);
        Activity detail = AppHost.follow();
        assertTrue(detail instanceof WebViewActivity);
        String url = shadowOf((WebView) detail.findViewById(R.id.web_view)).getLastLoadedUrl();
        // The URL carries newsId 501, the row tapped, and cusId 1001, the signed-in user.
        assertEquals("https://www.community-app.example/interface/community/community-news-details?newsId=501&cusId=1001", url);
        assertTrue(page(url).contains("本周六8:00至12:00小区停水检修。"));
        // Finishing the detail, handing its result back and destroying it returns the test to the
        // notice screen before the push.
        detail.finish();
        AppHost.returnResult(detail, notices);
        AppHost.destroy(detail);

        notice(backend, "10199", "11", "燃气管道检修");
        // After this push the notice screen rebuilds its pager. That is why the lists are looked
        // up again below instead of reusing sunny.
        Push.send(backend.state, "1001", "news", "小区公告", "燃气管道检修");
        // the pager is made again from page 1
        AppHost.waitUntil(() -> AppHost.rows(list(notices, 0, R.id.lisView).getRefreshableView()).contains("阳光花园通知1")
                && !AppHost.rows(list(notices, 0, R.id.lisView).getRefreshableView()).contains("阳光花园通知22"));
        // The notice added just before the push appears only after a pull-up on the rebuilt page.
        pullUp(list(notices, 0, R.id.lisView));
        AppHost.waitUntil(() -> AppHost.rows(list(notices, 0, R.id.lisView).getRefreshableView()).contains("燃气管道检修"));
        assertTrue(AppHost.rows(list(notices, 0, R.id.lisView).getRefreshableView()).contains("停水通知"));
    }

    @Test
    public void homeNewsAndAdvertisementCardsOpenTheirPages() throws Exception {
        Backend backend = AppHost.backend();
        Activity main = home(backend);
        // Home cards are rows of the main pull-to-refresh list; a notice title showing there means
        // the cards have loaded.
        ListView events = ((PullToRefreshListView) main.findViewById(R.id.lv_main)).getRefreshableView();
        AppHost.waitUntil(() -> AppHost.rows(events).contains("停水通知"));

        card(events, "NEWS").performClick();
        Activity news = AppHost.follow();
        String url = shadowOf((WebView) news.findViewById(R.id.web_view)).getLastLoadedUrl();
        // A contains check passes whatever host and extra query the card's URL carries, as long as
        // this id and user are in it.
        assertTrue(url, url.contains("community-news-details?newsId=501&cusId=1001"));
        assertTrue(page(url).contains("停水通知"));
        news.finish();
        AppHost.returnResult(news, main);

        card(events, "ADVERTISEMENT").performClick();
        Activity ad = AppHost.follow();
        assertTrue(ad instanceof WebViewActivity);
        assertTrue(AppHost.texts(ad).contains("冬季家政八折"));
        url = shadowOf((WebView) ad.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertEquals("https://www.community.example/interface/community/community-news-details?newsId=10021", url);
        assertTrue(page(url).contains("物业合作家政服务，本月八折。"));
    }

    /** The clickable body of the first home card of the type. */
    static View card(ListView events, String type) {
        // Scans adapter items rather than views and picks the first MainEvent whose event type
        // equals the type. Its row is built fresh through getView, and the ll_item child is
        // returned for clicking. With no match the test fails with an error naming the type.
        for (int i = 0; i < events.getAdapter().getCount(); i++) {
            Object item = events.getAdapter().getItem(i);
            if (item instanceof MainBottomView.MainEvent && type.equals(((MainBottomView.MainEvent) item).getEventType())) {
                return events.getAdapter().getView(i, null, events).findViewById(R.id.ll_item);
            }
        }
        throw new AssertionError("no " + type + " card");
    }
}
