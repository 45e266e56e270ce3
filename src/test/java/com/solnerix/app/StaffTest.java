package com.solnerix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import backend.Backend;
import handmark.pulltorefresh.library.PullToRefreshListView;

/** Job: customer-service staff per community; call, text and rate one, and read the ratings. */
@RunWith(RobolectricTestRunner.class)
public class StaffTest {

    @Test
    public void staffOfEachCommunityAreCalledTextedAndRated() {
        Backend backend = AppHost.backend();
        AppHost.signedIn(backend, "1");
        AppHost.boot();
        Activity main = AppHost.follow();
        // The test polls for the entry text before clicking it, because a lookup before the text
        // shows would find no view.
        AppHost.waitUntil(() -> AppHost.texts(main).contains("专属客服"));
        AppHost.textView(main, "专属客服").performClick();
        Activity staff = AppHost.follow();
        assertTrue(staff instanceof ExclusiveCustomerServiceActivity);
        // The community pages are looked up by title only after the pager has an adapter, so the
        // lookups below wait for it.
        AppHost.waitUntil(() -> ((ViewPager) staff.findViewById(R.id.viewpager)).getAdapter() != null);
        ListView sunny = ((PullToRefreshListView) ServiceTest.page(staff, "阳光花园").findViewById(R.id.lisView)).getRefreshableView();
        ListView lake = ((PullToRefreshListView) ServiceTest.page(staff, "翠湖苑").findViewById(R.id.lisView)).getRefreshableView();
        // The two lists fill separately, so the wait covers one name on each page. The asserts
        // after it check that 赵管家 is on 阳光花园 and that 孙管家, who is listed on 翠湖苑, does not show
        // there too.
        AppHost.waitUntil(() -> AppHost.rows(sunny).contains("钱师傅") && AppHost.rows(lake).contains("孙管家"));
        assertTrue(AppHost.rows(sunny).contains("赵管家"));
        assertTrue(!AppHost.rows(sunny).contains("孙管家"));

        ServiceTest.tapItem(sunny, "赵管家");
        Activity detail = AppHost.follow();
        assertTrue(detail instanceof CustomizeDetailActivity);
        List<String> shown = AppHost.texts(detail);
        // The screen's whole text list is the assert message, so a missing field shows what was on
        // screen instead.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("赵管家", "13900001301", "阳光花园(客服主管)", "阳光物业服务有限公司")));

        detail.findViewById(R.id.ll_call).performClick();
        // getNextStartedActivity takes intents off the queue in turn, so each call here returns
        // the intent of the click just before it. Both the dial intent and the SMS intent must
        // carry the number shown on the detail screen.
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:13900001301", call.getDataString());
        detail.findViewById(R.id.ll_sms).performClick();
        Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13900001301", sms.getDataString());

        detail.findViewById(R.id.ll_comment).performClick();
        Activity rate = AppHost.follow();
        assertTrue(rate instanceof CommentActivity);
        assertTrue(AppHost.texts(rate).contains("赵管家"));
        // A confirm with the negative choice but no text must only raise this toast; the screen
        // stays open until the second confirm, after typing.
        rate.findViewById(R.id.ll_negative_comment).performClick();
        rate.findViewById(R.id.btn_confirm_comment).performClick();
        assertEquals("意见不能为空，请填写您的意见", ShadowToast.getTextOfLatestToast());
        AppHost.type(rate, R.id.et_content, "电话总是占线");
        rate.findViewById(R.id.btn_confirm_comment).performClick();
        AppHost.waitUntil(rate::isFinishing);
        // The rating is checked where it lands, in the backend's appraisals table, found by its
        // text.
        Map<String, Object> written = backend.state.find("appraisals", "content", "电话总是占线");
        assertEquals("NEGATIVE", written.get("satisfaction"));
        assertEquals("13301", written.get("changId"));
        assertEquals("STAFF", written.get("appraisalType"));

        AppHost.returnResult(rate, detail);
        detail.findViewById(R.id.rl_all_comment).performClick();
        Activity ratings = AppHost.follow();
        ListView list = ((PullToRefreshListView) ratings.findViewById(R.id.lv_comment_list)).getRefreshableView();
        AppHost.waitUntil(() -> AppHost.rows(list).contains("电话总是占线"));
        assertTrue(AppHost.rows(list).contains("报修当天就安排了"));
        // The new rating must be listed ahead of 报修当天就安排了, which this test did not write.
        assertTrue(AppHost.rows(list).indexOf("电话总是占线") < AppHost.rows(list).indexOf("报修当天就安排了"));

        AppHost.textView(ratings, "我的评价").performClick();
        Activity mine = AppHost.follow();
        assertTrue(mine instanceof MyCommentActivity);
        AppHost.waitUntil(() -> AppHost.texts(mine).contains("电话总是占线"));
    }
}
