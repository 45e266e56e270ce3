/*
 * Exercises the fee screens for signed-in user "1401": community pages of houses with their owed
 * sums, a house's unpaid periods and the pay choice, the cashier page, paid records, house bills
 * and the life-payment grid. Each test calls start, which fills backend and main, then launches
 * its first screen straight from main with an intent. Lists come through list, which unwraps a
 * PullToRefreshListView where the id names one and takes a plain ListView otherwise. Pager pages
 * are the views of the fragments the pager adapter holds. Checks pair shown text with rows of the
 * backend's state tables.
 */
package com.solnerix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.midalor.adapter.ViewPagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Backend;
import handmark.pulltorefresh.library.PullToRefreshListView;

/** Jobs: fee bills per house and their records, house bills, life payments. */
@RunWith(RobolectricTestRunner.class)
public class FeeBillTest {

    private Backend backend;
    /**
     * Used only as the context for the intents that launch each test's first screen.
     */
    private Activity main;

    /** The app started for a signed-in user, its home tab on the user's first community. */
    private void start(String cusId) {
        backend = AppHost.backend();
        main = AppHost.main(backend, cusId);
    }

    private static ListView list(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Some of these screens use a pull-to-refresh list and others a plain ListView under the
        // same kind of id, so both are accepted.
        return view instanceof PullToRefreshListView ? ((PullToRefreshListView) view).getRefreshableView() : (ListView) view;
    }

    private static View page(ViewPager pager, int position) {
        // The fragment's view is null until the pager creates the page, which is why the waits
        // check page(pager, 1) against null.
        Fragment fragment = (Fragment) ((ViewPagerAdapter) pager.getAdapter()).getItem(position);
        return fragment.getView();
    }

    private static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void feeBillsPerCommunityAHousesPeriodsAndPayingLeavesThemUnpaid() {
        start("1401");
        Activity pay = AppHost.start(new Intent(main, PayOnlineActivity.class));
        ViewPager pager = (ViewPager) pay.findViewById(R.id.viewpager);
        // The wait needs the adapter set, the second page's view created, and the first page's
        // houses loaded before any page is read.
        AppHost.waitUntil(() -> pager.getAdapter() != null && page(pager, 1) != null
                && AppHost.rows(houses(page(pager, 0))).contains("390.0元"));
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        View sunshine = page(pager, 0);
        assertEquals("阳光花园", ((TextView) sunshine.findViewById(R.id.locTitle)).getText().toString());
        // The community total adds the two houses' sums: 390.0 + 95.5 = 485.5.
        assertEquals("485.5", ((TextView) sunshine.findViewById(R.id.totalMoneyTV)).getText().toString());
        List<String> rows = AppHost.rows(houses(sunshine));
        assertTrue(rows.contains("阳光花园3栋2单元301"));
        assertTrue(rows.contains("95.5元"));
        AppHost.waitUntil(() -> AppHost.rows(houses(page(pager, 1))).contains("111.5元"));
        assertEquals("翠湖苑", ((TextView) page(pager, 1).findViewById(R.id.locTitle)).getText().toString());

        // Position 1 is the first house after the pull header, the one owing 390.0.
        tap(houses(sunshine), 1);
        Activity fee = AppHost.follow();
        assertTrue(fee instanceof FeeTimeActivity);
        assertEquals("390.0", ((TextView) fee.findViewById(R.id.myPay)).getText().toString());
        ListView periods = list(fee, R.id.payRecordbillLV);
        AppHost.waitUntil(() -> AppHost.rows(periods).contains("2026年11月"));
        List<String> shown = AppHost.rows(periods);
        assertTrue(shown.contains("2026年10月"));
        assertTrue(shown.contains("270.0"));
        assertFalse(shown.contains("2026年09月"));
        // Every period with fees opens ticked, showing its fees; a tap folds it.
        assertEquals("[物业费, ¥120.0, 停车费, ¥150.0, 物业费, ¥120.0]", openFees(periods).toString());
        // The first period holds the 270.0 of the first two fees (120.0 + 150.0); tapping it folds
        // that period, leaving the other period's 120.0 open, 390.0 in all.
        tap(periods, 1);
        assertEquals("[物业费, ¥120.0]", openFees(periods).toString());

        // Submitting opens the pay choice for the house's whole 390.0, with the community's
        // service centre as payee.
        fee.findViewById(R.id.tv_submit_order).performClick();
        Activity choose = AppHost.follow();
        assertTrue(choose instanceof ChoosePayTypeActivity);
        ListView modes = (ListView) choose.findViewById(R.id.lv_pay_type);
        AppHost.waitUntil(() -> modes.getAdapter().getCount() > 0);
        assertEquals("¥390.0", ((TextView) choose.findViewById(R.id.tv_price)).getText().toString());
        assertEquals("阳光花园物业服务中心", ((TextView) choose.findViewById(R.id.tv_name)).getText().toString());
        List<String> offered = AppHost.rows(modes);
        assertTrue(offered.contains("新浪支付"));
        // This bill's pay modes exclude cash on delivery.
        assertFalse(offered.contains("货到付款"));

        // The pay gateway's cashier takes nothing; back from it the house's records open.
        tap(modes, Gateway.position(modes, "新浪支付"));
        // The cashier screen gets its buy record id as the second element of the params extra.
        choose.findViewById(R.id.btn_confirm_pay).performClick();
        Activity cashier = AppHost.follow();
        assertTrue(cashier instanceof WebViewActivity);
        String buyRecordId = cashier.getIntent().getStringArrayExtra("params")[1];
        // Robolectric does not load WebView pages, so the test posts the cashier form itself and
        // reads the page the server returns.
        String html = Gateway.post("https://www.paygate.example/outer/outerOrderPay", "buyRecordId=" + buyRecordId);
        assertTrue(html.contains("本次未扣款，订单未支付"));
        assertTrue(html.contains("¥390.0"));
        // Backing out of the cashier finishes the pay choice too; its result reaches the fee
        // screen, which then opens the house's records.
        cashier.findViewById(R.id.left_top_button).performClick();
        AppHost.returnResult(cashier, choose);
        assertTrue(choose.isFinishing());
        AppHost.returnResult(choose, fee);
        Activity records = AppHost.follow();
        assertTrue(records instanceof SingleHousePayRecordActivity);
        ListView paid = list(records, R.id.payRecordbillLV);
        // The records show the period paid before, not the one just sent to the cashier.
        AppHost.waitUntil(() -> AppHost.rows(paid).contains("2026年09月"));
        assertFalse(AppHost.rows(paid).contains("2026年10月"));
        assertEquals("NO", backend.state.find("fees", "feeId", "14103").get("feeState"));
        // Nothing was charged, so the fee stays NO and the buy record stays NO_PAY.
        assertEquals("NO_PAY", backend.state.find("buyRecords", "buyRecordId", buyRecordId).get("payState"));
    }

    /** The fees of the periods shown open. */
    private static List<String> openFees(ListView periods) {
        List<String> out = new ArrayList<>();
        // Starts at 0 and builds each row fresh; a period contributes its fees only while its
        // nested list is visible, so folded periods add nothing, and fees keep period order.
        for (int i = 0; i < periods.getAdapter().getCount(); i++) {
            View fees = periods.getAdapter().getView(i, null, periods).findViewById(R.id.lsv_feeinfo);
            if (fees != null && fees.getVisibility() == View.VISIBLE) {
                out.addAll(AppHost.rows((ListView) fees));
            }
        }
        return out;
    }

    private static ListView houses(View page) {
        return ((PullToRefreshListView) page.findViewById(R.id.lisViewpay)).getRefreshableView();
    }

    @Test
    public void aHouseOwingNothingCannotBePaid() {
        start("1401");
        Activity pay = AppHost.start(new Intent(main, PayOnlineActivity.class));
        ViewPager pager = (ViewPager) pay.findViewById(R.id.viewpager);
        AppHost.waitUntil(() -> pager.getAdapter() != null && page(pager, 1) != null
                && AppHost.rows(houses(page(pager, 1))).contains("翠湖苑5栋1单元502"));
        ListView lake = houses(page(pager, 1));
        // This house owes nothing, so the fee screen shows 0.0.
        tap(lake, Gateway.position(lake, "翠湖苑5栋1单元502"));
        Activity fee = AppHost.follow();
        assertEquals("0.0", ((TextView) fee.findViewById(R.id.myPay)).getText().toString());
        assertFalse(fee.findViewById(R.id.tv_submit_order).isClickable());
        // The submit stays unclickable, no pay record is created, and the periods list ends with a
        // single adapter row.
        AppHost.waitUntil(() -> backend.state.table("payRecords").isEmpty() && list(fee, R.id.payRecordbillLV).getAdapter().getCount() == 1);
    }

    @Test
    public void paidPeriodsOfAHouse() {
        start("1401");
        Intent intent = new Intent(main, RecordFeeTimeActivity.class);
        // The records screen takes the house name and node id from these extras instead of a tap.
        intent.putExtra("commityNameFullval", "翠湖苑5栋1单元501");
        intent.putExtra("nodeId", "14003");
        Activity record = AppHost.start(intent);
        ListView paid = list(record, R.id.payRecordbillLV);
        AppHost.waitUntil(() -> AppHost.rows(paid).contains("2026年10月"));
        assertTrue(AppHost.texts(record).contains("翠湖苑5栋1单元501"));
        // An unpaid period must not appear among the paid ones.
        assertFalse(AppHost.rows(paid).contains("2026年11月"));
        assertTrue(AppHost.rows(paid).contains("88.0"));
    }

    @Test
    public void houseBillsListTheHousesAndATappedOnesUnpaidBillsAndRecords() {
        start("1401");
        Activity houses = AppHost.start(new Intent(main, PayHouseMoneyActivity.class));
        ListView list = list(houses, R.id.houseMessafeLV);
        AppHost.waitUntil(() -> AppHost.rows(list).contains("95.5"));
        // Two houses in all, each with its owed sum.
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(AppHost.rows(list).contains("阳光花园3栋2单元302"));

        tap(list, Gateway.position(list, "95.5"));
        Activity bills = AppHost.follow();
        assertTrue(bills instanceof BillActivityNew);
        ListView unpaid = list(bills, R.id.payRecordbillLV);
        AppHost.waitUntil(() -> AppHost.rows(unpaid).contains("2026年11月"));
        assertTrue(AppHost.texts(bills).contains("阳光花园3栋2单元302"));
        // The house has exactly one unpaid bill, which the toast counts.
        assertEquals(1, unpaid.getAdapter().getCount());
        assertTrue(AppHost.rows(unpaid).contains("¥95.5"));
        assertEquals("共1期待缴账单", ShadowToast.getTextOfLatestToast());

        // The records entry opens the paid records of the same house, named on that screen.
        AppHost.textView(bills, "记录").performClick();
        Activity records = AppHost.follow();
        assertTrue(records instanceof SingleHousePayRecordActivity);
        assertTrue(AppHost.texts(records).contains("阳光花园3栋2单元302"));
        // The wait holds until the backend has fee-house rows and the records list is empty, since
        // this house has no paid records.
        AppHost.waitUntil(() -> backend.state.table("feeHouses").size() > 0 && list(records, R.id.payRecordbillLV).getAdapter().getCount() == 0);
    }

    @Test
    public void lifePaymentsGridUnderItsHeadersOpensAServicesPage() {
        start("1401");
        Activity pay = AppHost.start(new Intent(main, PayOnlineActivity.class));
        pay.findViewById(R.id.iv_more_pay).performClick();
        Activity more = AppHost.follow();
        assertTrue(more instanceof MorePayActivity);
        GridView grid = (GridView) more.findViewById(R.id.gv);
        AppHost.waitUntil(() -> grid.getAdapter().getCount() > 0);
        List<String> cells = Gateway.cells(grid);
        // Each header's cell comes before the cells grouped under it, and the gas fee cell is
        // absent.
        assertTrue(cells.indexOf("水电燃气") < cells.indexOf("电费"));
        assertTrue(cells.indexOf("水费") < cells.indexOf("通讯缴费"));
        assertTrue(cells.indexOf("通讯缴费") < cells.indexOf("宽带"));
        assertFalse(cells.contains("燃气费"));

        // Tapping a cell opens a WebViewActivity; Robolectric renders no page, so the test fetches
        // the given URL itself and checks the page's heading.
        int cell = Gateway.position(grid, "宽带");
        grid.performItemClick(grid.getAdapter().getView(cell, null, grid), cell, cell);
        Activity web = AppHost.follow();
        assertTrue(web instanceof WebViewActivity);
        String url = web.getIntent().getStringExtra("url");
        assertTrue(Gateway.get(url).contains("<h1>宽带</h1>"));
        assertEquals("生活缴费", web.getIntent().getStringExtra("title"));
    }
}
