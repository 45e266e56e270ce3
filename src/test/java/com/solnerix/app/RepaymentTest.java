/*
 * Follows a repayment of RXF bills from the personal centre, through the wallet and the repayment
 * list, to the payment page, then opens three screens directly by intent. The first test ticks
 * bills, reads the totals, and fetches the gateway page. It confirms the repayment record is
 * UNPAID and that the bill batch stays DUE after going back. text reads a TextView's content by id
 * for the many field checks.
 */
package com.solnerix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;

import backend.Backend;
import handmark.pulltorefresh.library.PullToRefreshListView;

/** Job: repaying RXF bills through the gateway page, which never confirms; the screens nothing starts. */
@RunWith(RobolectricTestRunner.class)
public class RepaymentTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void billsAreTickedAndTotalledAndTheRepaymentEndsUnpaid() throws Exception {
        Backend backend = AppHost.backend();
        AppHost.signedIn(backend, "1501");
        AppHost.boot();
        Activity main = AppHost.follow();
        main.findViewById(R.id.main_tab_personalcenter).performClick();
        AppHost.waitUntil(() -> "周睿".equals(text(main, R.id.peraonalNameTV)));
        // The home list has an RXF card whose row holds a view of the same id: tap the centre's row.
        ((View) AppHost.textView(main, "睿性付").getParent()).performClick();
        Activity wallet = AppHost.follow();
        // The wallet's amount due soon loads after the screen starts, so it is waited on.
        AppHost.waitUntil(() -> "500.50".equals(text(wallet, R.id.tv_lastest_money)));

        wallet.findViewById(R.id.rl_lastest).performClick();
        Activity repay = AppHost.follow();
        // The header gives the count and sum of the bills due within seven days.
        AppHost.waitUntil(() -> "共2笔账单，500.50元".equals(text(repay, R.id.tv_message)));
        assertEquals("近7日待还(元)", text(repay, R.id.tv_type));
        ListView bills = ((PullToRefreshListView) repay.findViewById(R.id.lv_repayment)).getRefreshableView();
        assertTrue(AppHost.rows(bills).contains("已逾期3天"));
        assertTrue(AppHost.rows(bills).contains("0.45"));
        assertEquals("共计：0.00元", text(repay, R.id.tv_want_return_money));
        // Nothing is ticked at first, so the total is zero and the repay button is disabled.
        assertFalse(repay.findViewById(R.id.btn_repayment).isEnabled());

        // A click by position with a null view is enough for the list's listener. Position 2 ticks
        // one bill, making the total 200.50.
        bills.performItemClick(null, 2, 2);
        assertEquals("共计：200.50元", text(repay, R.id.tv_want_return_money));
        // Select-all ticks both bills: 500.50.
        repay.findViewById(R.id.iv_all_choose).performClick();
        assertEquals("共计：500.50元", text(repay, R.id.tv_want_return_money));
        assertTrue(repay.findViewById(R.id.tv_want_return_money_des).isShown());

        repay.findViewById(R.id.btn_repayment).performClick();
        Activity gateway = AppHost.follow();
        String url = shadowOf((WebView) gateway.findViewById(R.id.web_view)).getLastLoadedUrl();
        try (InputStream in = new URL(url).openStream()) {
            String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            // The page asks for 500.95, which is 0.45 more than the ticked 500.50; 0.45 is also a
            // figure shown in the list.
            assertTrue(page.contains("还款 500.95 元"));
            assertTrue(page.contains("等待支付"));
        }
        // The first row of the repayment table is the record created when the page opened.
        Map<String, Object> repayment = backend.state.table("rxfRepayments").get(0);
        assertEquals("UNPAID", repayment.get("state"));
        assertEquals("1501", repayment.get("cusId"));

        gateway.findViewById(R.id.left_top_button).performClick();
        AppHost.returnResult(gateway, repay);
        AppHost.waitUntil(() -> "共2笔账单，500.50元".equals(text(repay, R.id.tv_message)));
        // Leaving the page without paying keeps the batch DUE and the list unchanged.
        assertEquals("DUE", backend.state.find("rxfBatches", "batchId", "15101").get("batchState"));

        repay.onBackPressed();
        AppHost.returnResult(repay, wallet);
        // Backing out of the list returns to the wallet, which stays open.
        assertFalse(wallet.isFinishing());
        wallet.findViewById(R.id.rl_all_bill).performClick();
        Activity all = AppHost.follow();
        // The full list counts three bills against the two due soon.
        AppHost.waitUntil(() -> "共3笔账单，650.50元".equals(text(all, R.id.tv_message)));
        assertTrue(AppHost.rows(((PullToRefreshListView) all.findViewById(R.id.lv_repayment)).getRefreshableView())
                .contains("家政保洁服务"));
    }

    @Test
    public void theResultSinaAndPiggyBankScreensOpenByIntent() {
        AppHost.backend();
        Activity result = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), RepaymentResultActivity.class));
        result.findViewById(R.id.tv_phone_number).performClick();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001515", dial.getDataString());
        result.findViewById(R.id.tv_finish).performClick();
        assertTrue(result.isFinishing());
        // The finish button closes the result screen with RESULT_OK, after the phone link has
        // started a dial intent.
        assertEquals(Activity.RESULT_OK, shadowOf(result).getResultCode());

        Activity sina = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), SinaReturnMoneyActivity.class));
        assertTrue(AppHost.texts(sina).contains("还款"));
        // The Sina screen loads an HTML string, so the loaded data is checked rather than a URL.
        assertTrue(shadowOf((WebView) sina.findViewById(R.id.wv)).getLastLoadDataWithBaseURL().data.contains("我是一段html代码"));

        Activity piggy = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), PiggyBankActivity.class));
        assertTrue(AppHost.texts(piggy).contains("存钱罐"));
        assertTrue(AppHost.texts(piggy).contains("账单"));
    }
}
