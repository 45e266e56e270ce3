package com.solnerix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;
import com.midalor.app.MainApplication;
import handmark.pulltorefresh.library.PullToRefreshListView;

import com.solnerix.business.activity.BusinessMainActivity;
import com.solnerix.business.activity.BusinessOrderDetaileActivity;
import com.solnerix.business.activity.BusinessOrderListActivity;
import com.solnerix.business.util.SublimePickerFragment;

/**
 * Jobs: the merchant's orders (the residents' service orders at the owner's store), an order's detail
 * and its actions, as the resident then sees them, and the merchant console.
 */
@RunWith(RobolectricTestRunner.class)
public class BusinessTest {

    /**
     * Set at the start of each test by AppHost.backend; orders are seeded into its state and the
     * results read back from it.
     */
    private Backend backend;

    /** The app, started by the user on her own device. */
    private Activity signIn(String cusId) {
        // Clears the user held in memory from any earlier session in this test, so the boot sees
        // only the user that signedIn has just stored.
        MainApplication.getInstance().setUser(null);
        AppHost.signedIn(backend, cusId);
        AppHost.boot();
        return AppHost.follow();
    }

    /**
     * Owner 1601's main screen must show the business tab; clicking it must start
     * BusinessOrderListActivity.
     */
    private Activity openOrders() {
        Activity main = signIn("1601");
        View tab = main.findViewById(R.id.main_tab_business);
        assertEquals(View.VISIBLE, tab.getVisibility());
        tab.performClick();
        Activity orders = AppHost.follow();
        assertTrue(orders instanceof BusinessOrderListActivity);
        return orders;
    }

    /** The order list of the view pager's page (0 standard, 1 booked). */
    private static RecyclerView list(Activity orders, int page) {
        ViewPager pager = (ViewPager) orders.findViewById(R.id.viewPager);
        View view = ((FragmentActivity) orders).getSupportFragmentManager().getFragments().get(page).getView();
        assertTrue(pager.getChildCount() > 0);
        ViewGroup pull = (ViewGroup) view.findViewById(R.id.recyclerView);
        for (int i = 0; i < pull.getChildCount(); i++) {
            if (pull.getChildAt(i) instanceof RecyclerView) {
                return (RecyclerView) pull.getChildAt(i);
            }
        }
        throw new AssertionError("no recycler view");
    }

    /** The texts of every row of the list, as the user sees them scrolling through it. */
    @SuppressWarnings("unchecked")
    private static List<String> rows(RecyclerView list) {
        List<String> out = new ArrayList<>();
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            collect(holder.itemView, out);
        }
        return out;
    }

    /**
     * Same walk as AppHost's: a hidden view hides its whole subtree, and empty texts are skipped.
     */
    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * A drag down the view's horizontal centre: one down event, 30 moves 10 ms apart, then an up
     * event at t + 310. From 50 to 800, for example, each move goes 25 px further.
     */
    private static void swipe(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        float step = (toY - fromY) / 30;
        for (int i = 1; i <= 30; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, fromY + step * i, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 310, MotionEvent.ACTION_UP, x, toY, 0));
        // the spinner shows; Robolectric draws no frames, so its animation's end, which hands on to
        // the refresh listener, is done here
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) view;
        assertTrue(swipe.isRefreshing());
        try {
            // The listener comes from the private mListener field of the support library's
            // SwipeRefreshLayout; if that field is not found, the test fails with the
            // AssertionError below.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Builds a serviceOrders row for store 13102 and buyer 1602 in community 11, paid at the
     * store, priced 30.0, with no products or logs. kind fills payStoreState (STANDARD or FLEXIBLE
     * in these tests) and state fills payState.
     */
    private static Map<String, Object> order(String id, String kind, String state, String name, String time) {
        Map<String, Object> order = new HashMap<>();
        order.put("payRecordId", id);
        order.put("storeId", "13102");
        order.put("cusId", "1602");
        order.put("communityId", "11");
        order.put("payType", "STORE");
        order.put("payStoreState", kind);
        order.put("payState", state);
        order.put("name", "好帮手家政");
        order.put("nameInfo", name);
        order.put("payMoney", 30.0);
        order.put("payTime", time);
        order.put("products", new ArrayList<>());
        order.put("logs", new ArrayList<>());
        return order;
    }

    @Test
    public void aStoreOwnersBusinessTabListsStandardAndBookedOrdersPagedAndRefreshed() {
        backend = AppHost.backend();
        // Adds 25 finished standard orders, 16010 to 16034, dated on the first to the twenty-fifth
        // day; i = 10, for example, gives the tenth order dated 2026-11-01. That oldest one is
        // expected only after loading more.
        for (int i = 10; i < 35; i++) {
            backend.state.table("serviceOrders").add(order("160" + i, "STANDARD", "FINISH", "洗衣第" + i + "单", String.format("2026-11-%02d 08:00", i - 9)));
        }
        Activity orders = openOrders();
        final RecyclerView standard = list(orders, 0);
        AppHost.waitUntil(() -> rows(standard).contains("空调清洗"));
        List<String> first = rows(standard);
        assertTrue(first.toString(), first.containsAll(Arrays.asList("NO.16011", "待接单", "¥120.00", "下单时间:2026-12-15 10:20", "所属小区:阳光花园", "地板打蜡", "上拉加载更多")));
        assertFalse(first.contains("家庭保洁"));
        assertFalse(first.contains("洗衣第10单"));
        // Page 1 holds the booked orders; the seed's booked order shows there and never on the
        // standard page, and a footer marks the end of its list.
        final RecyclerView booked = list(orders, 1);
        AppHost.waitUntil(() -> rows(booked).contains("家庭保洁"));
        assertTrue(rows(booked).contains("没有更多了"));

        // loading more at the end of the list
        standard.scrollBy(0, 100000);
        AppHost.waitUntil(() -> rows(standard).contains("洗衣第10单"));
        // 27 order numbers: the 25 added here plus two more from the seed, with the end footer
        // after them.
        assertEquals(27, rows(standard).stream().filter(t -> t.startsWith("NO.")).count());
        assertTrue(rows(standard).contains("没有更多了"));

        // a new order shows after pulling down at the top
        backend.state.table("serviceOrders").add(order("16099", "STANDARD", "WAITINGLIST", "擦玻璃", "2026-12-16 07:00"));
        standard.scrollToPosition(0);
        // A condition that always holds idles the looper once, so the scroll back to the top is
        // done before the drag starts.
        AppHost.waitUntil(() -> true);
        // The RecyclerView's parent is the SwipeRefreshLayout that takes the drag.
        swipe((View) standard.getParent(), 50, 800);
        AppHost.waitUntil(() -> rows(standard).contains("擦玻璃"));
    }

    @Test
    public void aResidentHasNoBusinessTab() {
        backend = AppHost.backend();
        AppHost.signedIn(backend, "1");
        AppHost.boot();
        Activity main = AppHost.follow();
        // A resident's main screen keeps the business tab GONE.
        assertEquals(View.GONE, main.findViewById(R.id.main_tab_business).getVisibility());
    }

    /**
     * rows confirms the data has arrived; the list is then measured and laid out at 480 by 800 so
     * that real child views exist to click. Only the rows inside that area can be found, so the
     * wanted row must be among the first ones, or the AssertionError is thrown.
     */
    private Activity openOrder(Activity orders, int page, String name) {
        final RecyclerView list = list(orders, page);
        AppHost.waitUntil(() -> rows(list).contains(name));
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            collect(list.getChildAt(i), texts);
            if (texts.contains(name)) {
                list.getChildAt(i).performClick();
                Activity detail = AppHost.follow();
                assertTrue(detail instanceof BusinessOrderDetaileActivity);
                return detail;
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void aStandardOrderIsAcceptedServedAndDeletedAndTheBuyerIsCalled() {
        backend = AppHost.backend();
        Activity orders = openOrders();
        final Activity detail = openOrder(orders, 0, "空调清洗");
        final Button right = (Button) detail.findViewById(R.id.rightBtn);
        // The right button's label follows the order's state: accept while waiting, serve once
        // accepted, delete once finished.
        AppHost.waitUntil(() -> "确认接单".equals(right.getText().toString()));
        List<String> texts = AppHost.texts(detail);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("订单详情", "NO.16011", "待接单", "好帮手家政",
                "空调清洗", "¥60.00", "数量:2", "备注", "下午在家", "¥120.00", "住户下单", "赵住户 2026-12-15 10:20")));
        assertEquals(View.GONE, detail.findViewById(R.id.leftBtn).getVisibility());

        // the buyer's phone, once the user grants the call permission
        detail.findViewById(R.id.callLL).performClick();
        // The click asks for CALL_PHONE. The test grants it and delivers the answer by calling
        // onRequestPermissionsResult itself with request code 100; the screen then starts an
        // ACTION_CALL to the buyer's number.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(detail).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        detail.onRequestPermissionsResult(100, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800001602", call.getDataString());

        right.performClick();
        AppHost.waitUntil(() -> "确认服务".equals(right.getText().toString()));
        assertTrue(AppHost.texts(detail).containsAll(Arrays.asList("服务中", "商家已接单")));
        right.performClick();
        AppHost.waitUntil(() -> "删除订单".equals(right.getText().toString()));
        assertEquals("FINISH", backend.state.find("serviceOrders", "payRecordId", "16011").get("payState"));

        right.performClick();
        // Delete asks for confirmation first; the positive button deletes the order and finishes
        // the detail, and the reloaded list no longer has the order.
        AlertDialog sure = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(sure).contains("是否要删除订单?"));
        sure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.waitUntil(detail::isFinishing);
        AppHost.returnResult(detail, orders);
        final RecyclerView standard = list(orders, 0);
        AppHost.waitUntil(() -> !rows(standard).contains("空调清洗"));
        assertTrue(rows(standard).contains("地板打蜡"));
    }

    @Test
    public void aBookedOrderAsksTheAmountWhenServedAndCanBeCancelled() {
        backend = AppHost.backend();
        // Order 16098 is added as a booked order awaiting confirmation; the page switch below
        // selects the booked list before openOrder reads it.
        backend.state.table("serviceOrders").add(order("16098", "FLEXIBLE", "RESERVATION", "上门修锁", "2026-12-13 08:00"));
        Activity orders = openOrders();
        ((ViewPager) orders.findViewById(R.id.viewPager)).setCurrentItem(1);
        Activity detail = openOrder(orders, 1, "家庭保洁");
        final Button right = (Button) detail.findViewById(R.id.rightBtn);
        final Button left = (Button) detail.findViewById(R.id.leftBtn);
        AppHost.waitUntil(() -> "确认接单".equals(right.getText().toString()));
        // A booked order also offers cancel on the left, which the standard order kept hidden.
        assertEquals("取消订单", left.getText().toString());
        right.performClick();
        AppHost.waitUntil(() -> "确认服务".equals(right.getText().toString()));
        assertTrue(AppHost.texts(detail).contains("服务完成后请填写实际金额"));

        // Serving a booked order opens a dialog showing the current amount, and its confirm stays
        // disabled until an amount is typed.
        right.performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(ask).contains("¥50.00"));
        Button modify = (Button) ask.findViewById(R.id.modifyBtn);
        assertFalse(modify.isEnabled());
        ((TextView) ask.findViewById(R.id.realMoneyET)).setText("68");
        assertTrue(modify.isEnabled());
        modify.performClick();
        AppHost.waitUntil(() -> right.getVisibility() == View.GONE);
        // The served booked order (16013 in the seed) now has an amount of 68.0 and payState
        // NO_PAY, and the detail shows it as awaiting payment with the right button gone.
        Map<String, Object> served = backend.state.find("serviceOrders", "payRecordId", "16013");
        assertEquals("NO_PAY", served.get("payState"));
        assertEquals(68.0, (Double) served.get("payMoney"), 0);
        assertTrue(AppHost.texts(detail).containsAll(Arrays.asList("待付款", "¥68.00")));
        // The detail stays open after serving, so it is finished here; returnResult refuses an
        // activity that is not finishing.
        detail.finish();
        AppHost.returnResult(detail, orders);
        final RecyclerView booked = list(orders, 1);
        AppHost.waitUntil(() -> rows(booked).contains("待付款"));

        Activity other = openOrder(orders, 1, "上门修锁");
        final Button otherLeft = (Button) other.findViewById(R.id.leftBtn);
        AppHost.waitUntil(() -> "取消订单".equals(otherLeft.getText().toString()));
        // Cancelling asks for confirmation; once the cancel is confirmed, the order shows as
        // cancelled and the right button turns to delete.
        otherLeft.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        final Button otherRight = (Button) other.findViewById(R.id.rightBtn);
        AppHost.waitUntil(() -> "删除订单".equals(otherRight.getText().toString()));
        assertTrue(AppHost.texts(other).containsAll(Arrays.asList("已取消", "商家取消订单")));
    }

    @Test
    public void aResidentsBookingIsAcceptedByTheStoreOwnerAndShownToTheResidentInService() throws Exception {
        backend = AppHost.backend();
        // the resident books the owner's service on her own device
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 2);
        // %tF gives the yyyy-MM-dd date, so the time reads that date followed by 09:30; it is
        // URL-encoded for the form body because it contains a space and a colon.
        String time = String.format("%tF 09:30", day);
        String booked = Gateway.post("https://www.service.example/interface/cash/store-serve-pay",
                "cusId=1602&communityId=11&storeServeId=13206&appointmentTime=" + URLEncoder.encode(time, "UTF-8"));
        assertTrue(booked, booked.contains("预约成功"));
        List<Map<String, Object>> mine = backend.state.where("serviceOrders", "cusId", "1602");
        // The new order is taken to be the last row stored for buyer 1602.
        String number = "NO." + mine.get(mine.size() - 1).get("payRecordId");

        Activity orders = openOrders();
        ((ViewPager) orders.findViewById(R.id.viewPager)).setCurrentItem(1);
        Activity detail = openOrder(orders, 1, number);
        final Button right = (Button) detail.findViewById(R.id.rightBtn);
        AppHost.waitUntil(() -> "确认接单".equals(right.getText().toString()));
        assertTrue(AppHost.texts(detail).containsAll(Arrays.asList("待确认预约", "好帮手家政", "家庭保洁", time, "住户预约")));
        right.performClick();
        AppHost.waitUntil(() -> "确认服务".equals(right.getText().toString()));

        // the resident, in the app on her device, finds it in her service orders, in service, with
        // the store and the booked time
        Activity order = residentSees("1602", number, "服务中");
        assertTrue(AppHost.rows(ShopOrderTest.lines(order)).toString(), AppHost.rows(ShopOrderTest.lines(order))
                .containsAll(Arrays.asList("好帮手家政", "预约时间", time, "商家已接单")));
    }

    /**
     * The resident, in the app on her device, finds the order in her service orders in the state,
     * and opens its page, which shows the state too.
     */
    private Activity residentSees(String cusId, String number, String state) {
        Activity main = signIn(cusId);
        main.findViewById(R.id.main_tab_personalcenter).performClick();
        main.findViewById(R.id.orderManagerRL).performClick();
        Activity myOrders = AppHost.follow();
        ViewPager pager = (ViewPager) myOrders.findViewById(R.id.viewpager);
        pager.setCurrentItem(1);
        AppHost.waitUntil(() -> AppHost.texts(myOrders).contains(number));
        ListView services = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (AppHost.find(pager.getChildAt(i), number) != null) {
                services = ((PullToRefreshListView) pager.getChildAt(i).findViewById(R.id.my_order_listView)).getRefreshableView();
            }
        }
        List<String> rows = AppHost.rows(services);
        assertEquals(state, rows.get(rows.indexOf(number) + 1));
        ExpressTest.clickRow(services, number);
        Activity order = AppHost.follow();
        assertTrue(order instanceof OrderDetailActivity);
        AppHost.waitUntil(() -> AppHost.rows(ShopOrderTest.lines(order)).contains(number));
        assertTrue(AppHost.rows(ShopOrderTest.lines(order)).toString(), AppHost.rows(ShopOrderTest.lines(order)).contains(state));
        return order;
    }

    /** Resident 1 buys the owner's fixed-price service and pays at the door; the order's number. */
    private String payAtTheDoor() {
        Activity main = signIn("1");
        AppHost.waitUntil(() -> AppHost.texts(main).contains("便民服务"));
        AppHost.textView(main, "便民服务").performClick();
        Activity store = ServiceTest.store(AppHost.follow(), "家政保洁", "好帮手家政");
        ListView services = (ListView) store.findViewById(R.id.lv_service_people_detail);
        AppHost.waitUntil(() -> ServiceTest.items(services).contains("地板打蜡"));
        ServiceTest.row(services, "地板打蜡").findViewById(R.id.btn_buy).performClick();
        ChoosePayTest.pay(ChoosePayTest.waitForModes((ChoosePayTypeActivity) AppHost.follow()), "货到付款");
        assertTrue(AppHost.follow() instanceof PayResult2Activity);
        return "NO." + backend.state.where("serviceOrders", "cusId", "1").get(0).get("payRecordId");
    }

    @Test
    public void aServicePaidAtTheDoorWaitsForTheStoreWhichServesItAndTheResidentSeesEachState() {
        backend = AppHost.backend();
        String number = payAtTheDoor();
        // The resident sees this order as queued, with cancel offered on its page, while the
        // owner's detail shows it as waiting to be accepted.
        Activity queued = residentSees("1", number, "排队中");
        assertEquals("取消订单", ((TextView) queued.findViewById(R.id.btn_right)).getText().toString());

        // the owner takes it, then serves it
        Activity detail = openOrder(openOrders(), 0, number);
        final Button right = (Button) detail.findViewById(R.id.rightBtn);
        AppHost.waitUntil(() -> "确认接单".equals(right.getText().toString()));
        assertTrue(AppHost.texts(detail).containsAll(Arrays.asList("待接单", "地板打蜡", "货到付款下单")));
        right.performClick();
        AppHost.waitUntil(() -> "确认服务".equals(right.getText().toString()));
        // Signing in as the resident ends the owner's session, so the order list is reopened from
        // a new sign-in before the order is served.
        residentSees("1", number, "服务中");

        Activity again = openOrder(openOrders(), 0, number);
        final Button serve = (Button) again.findViewById(R.id.rightBtn);
        AppHost.waitUntil(() -> "确认服务".equals(serve.getText().toString()));
        serve.performClick();
        AppHost.waitUntil(() -> "删除订单".equals(serve.getText().toString()));
        residentSees("1", number, "已完成");
    }

    @Test
    public void aServicePaidAtTheDoorIsCancelledFromItsPageAndTheStoreSeesItCancelled() {
        backend = AppHost.backend();
        String number = payAtTheDoor();
        Activity queued = residentSees("1", number, "排队中");
        // The resident cancels from the order's own page; the confirm dialog's button is found by
        // its text.
        queued.findViewById(R.id.btn_right).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(dialog).contains("是否确认取消该订单？"));
        AppHost.textView(dialog, "确定").performClick();
        AppHost.waitUntil(() -> AppHost.rows(ShopOrderTest.lines(queued)).contains("已取消"));
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
        residentSees("1", number, "已取消");

        final RecyclerView standard = list(openOrders(), 0);
        AppHost.waitUntil(() -> rows(standard).contains(number));
        List<String> owner = rows(standard);
        // The owner's list shows the cancelled state as the text right after the order number.
        assertEquals("已取消", owner.get(owner.indexOf(number) + 1));
    }

    @Test
    public void theConsolePostsEachRequestAndShowsTheReply() {
        backend = AppHost.backend();
        Activity orders = openOrders();
        // The console is launched directly, with no button in the app leading to it; each button
        // posts one request and shows the reply in a dialog.
        Activity console = AppHost.launch(BusinessMainActivity.class, new Intent(orders, BusinessMainActivity.class));
        console.findViewById(R.id.current_cus).performClick();
        // The null check covers the time before the first reply's dialog exists; later waits read
        // the newest dialog, whose texts must contain a mark from the seed or from the reply.
        AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() != null && AppHost.texts(ShadowDialog.getLatestDialog()).toString().contains("控制台店主"));
        console.findViewById(R.id.store_order_info).performClick();
        AppHost.waitUntil(() -> AppHost.texts(ShadowDialog.getLatestDialog()).toString().contains("控制台标准服务"));
        console.findViewById(R.id.store_order_list).performClick();
        AppHost.waitUntil(() -> AppHost.texts(ShadowDialog.getLatestDialog()).toString().contains("\"totleSize\":1"));
        console.findViewById(R.id.community_service_list).performClick();
        AppHost.waitUntil(() -> AppHost.texts(ShadowDialog.getLatestDialog()).toString().contains("上门服务"));
        console.findViewById(R.id.store_serve_list).performClick();
        AppHost.waitUntil(() -> AppHost.texts(ShadowDialog.getLatestDialog()).toString().contains("控制台预约服务"));
        console.findViewById(R.id.community_store_list).performClick();
        AppHost.waitUntil(() -> AppHost.texts(ShadowDialog.getLatestDialog()).toString().contains("控制台路1号"));
        console.findViewById(R.id.store_serve_buy).performClick();
        AppHost.waitUntil(() -> AppHost.texts(ShadowDialog.getLatestDialog()).toString().contains("下单成功"));

        // The calendar button shows SublimePickerFragment under the tag SUBLIME_PICKER; the wait
        // ends once the fragment manager finds it.
        console.findViewById(R.id.calendarBtn).performClick();
        AppHost.waitUntil(() -> ((FragmentActivity) console).getSupportFragmentManager().findFragmentByTag("SUBLIME_PICKER") instanceof SublimePickerFragment);
    }
}
