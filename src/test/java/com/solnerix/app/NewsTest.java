/*
 * Checks the news tab against a seeded Backend. The first test signs in, opens the tab and checks
 * which titles are listed. It then taps the first news row and follows the detail page: the
 * WebView URL and the HTML served for it must match the stored news item. The second test seeds 25
 * extra news items, sees that only part of them shows, then scrolls to the end and pulls up until
 * the next page is loaded. Both tests follow the same order: build the backend, sign in, boot,
 * then follow into the main screen before touching views.
 */
package com.solnerix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import backend.Backend;
import handmark.pulltorefresh.library.PullToRefreshListView;

/** Job: the news tab and a news detail page. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @Test
    public void newsTabListsTheNewsAndATapOpensItsPage() throws Exception {
        Backend backend = AppHost.backend();
        AppHost.signedIn(backend, "1");
        AppHost.boot();
        Activity main = AppHost.follow();
        main.findViewById(R.id.main_tab_information).performClick();
        final ListView news = ((PullToRefreshListView) main.findViewById(R.id.information_listView)).getRefreshableView();
        AppHost.waitUntil(() -> AppHost.rows(news).contains("社区迎新年活动"));
        assertTrue(AppHost.rows(news).contains("冬季用电安全"));
        // This title is in the seeded data but must not appear in the news tab.
        assertTrue(!AppHost.rows(news).contains("停水通知"));

        int first = 1; // the pull-to-refresh header is row 0
        // The same index is passed as view position, position and id, which mirrors a user's tap
        // on adapter row 1.
        news.performItemClick(news.getAdapter().getView(first, null, news), first, first);
        Activity detail = AppHost.follow();
        assertTrue(detail instanceof InformationDetailActivity);
        String url = shadowOf((WebView) detail.findViewById(R.id.wv_information)).getLastLoadedUrl();
        // The detail intent carries only the title, so looking the title up in the news table
        // recovers the newsId that the URL must hold.
        String newsId = (String) backend.state.find("news", "title", detail.getIntent().getStringExtra("title")).get("newsId");
        assertEquals("https://www.homeshop.example/interface/community/community-news-details?newsId=" + newsId + "&cusId=1", url);
        // Fetching the URL checks that the page served for that id really contains the title, not
        // just that the URL is well formed.
        try (InputStream in = new URL(url).openStream()) {
            String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            assertTrue(page, page.contains(detail.getIntent().getStringExtra("title")));
        }
    }

    @Test
    public void pullingUpAtTheEndLoadsTheNextPage() {
        Backend backend = AppHost.backend();
        for (int i = 1; i <= 25; i++) {
            Map<String, Object> item = new HashMap<>();
            // The ids run from 901 to 9025 and the titles from 资讯第1条 to 资讯第25条, all of type
            // INFORMATION.
            item.put("newsId", "90" + i);
            item.put("newsType", "INFORMATION");
            item.put("title", "资讯第" + i + "条");
            item.put("informationDate", "2026-11-01");
            backend.state.table("news").add(item);
        }
        AppHost.signedIn(backend, "1");
        AppHost.boot();
        Activity main = AppHost.follow();
        main.findViewById(R.id.main_tab_information).performClick();
        PullToRefreshListView refresh = (PullToRefreshListView) main.findViewById(R.id.information_listView);
        final ListView news = refresh.getRefreshableView();
        // The test expects the first load to end at item 18 and leave item 19 for the next page.
        AppHost.waitUntil(() -> AppHost.rows(news).contains("资讯第18条"));
        assertTrue(!AppHost.rows(news).contains("资讯第19条"));

        // The user scrolls to the end and pulls up, again if the list had not yet laid out its end.
        AppHost.waitUntil(() -> {
            // Selecting the last adapter row puts the list at its end, where an upward drag asks
            // for more. Idling the looper for 100 ms lets that layout run before the drag.
            news.setSelection(news.getAdapter().getCount() - 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            NoticeTest.pullUp(refresh);
            // Each attempt polls for up to two seconds, idling the main looper so the load's
            // callbacks run. A false result makes the outer wait repeat the whole scroll and pull.
            long until = System.currentTimeMillis() + 2000;
            while (System.currentTimeMillis() < until && !AppHost.rows(news).contains("资讯第25条")) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            return AppHost.rows(news).contains("资讯第25条");
        });
        // An older item is still listed, so the next page was appended rather than replacing the
        // first.
        assertTrue(AppHost.rows(news).contains("冬季用电安全"));
    }
}
