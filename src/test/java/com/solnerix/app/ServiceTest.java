/*
 * Robolectric tests of the convenience-services flow, run against a Backend whose stored service
 * orders the tests read back. openShortcut signs user "1" in, boots the app and taps a home
 * shortcut, setting the backend and main fields, so each test goes through it directly or via
 * openStore. The static helpers find a pager page by community name, read every visible text of a
 * list's rows, and tap or fetch the row holding a text. store chains them from the services pager
 * through a type grid and a store list to a store's page. The tests check the listed types, stores
 * and appraisals, buying a fixed-price service up to the payment screen, booking with a picked
 * time, cancelling a booking, and the dialog shown when an unpaid order exists.
 */
package com.solnerix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import backend.Backend;
import handmark.pulltorefresh.library.PullToRefreshListView;

/** Jobs: convenience services (types, stores, a store's page and appraisals), buying and booking a service. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    /**
     * Set by openShortcut; the tests read saved service orders from backend.state.
     */
    private Backend backend;
    /**
     * The home screen; the booking test later uses its personal-center tab to reach the orders.
     */
    private Activity main;

    /**
     * Waits for the shortcut's label before clicking it, so the home screen has drawn its
     * shortcuts; returns the screen the click opens.
     */
    private Activity openShortcut(String name) {
        backend = AppHost.backend();
        AppHost.signedIn(backend, "1");
        AppHost.boot();
        main = AppHost.follow();
        AppHost.waitUntil(() -> AppHost.texts(main).contains(name));
        AppHost.textView(main, name).performClick();
        return AppHost.follow();
    }

    /** The page of the pager that shows the community's name. */
    static View page(Activity activity, String community) {
        // Only pages the pager has attached as children are searched; with two communities, both
        // stay attached under ViewPager's default off-screen limit of one. A missing page fails
        // the test with an AssertionError naming the community.
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (AppHost.find(pager.getChildAt(i), community) != null) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page of " + community);
    }

    /** The texts of every item of a list or grid. */
    static List<String> items(AbsListView list) {
        // Each row is built fresh with getView and no recycled view, so rows off screen are read
        // too; texts are added row by row in view-tree order, a parent's text before its
        // children's.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            collect(row, out);
        }
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A hidden view and its whole subtree are skipped, because the return comes before the
        // descent, so only what the user could see is collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out; buttons extend TextView, so labels such as "立即购买" are
        // collected as well.
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().length() > 0) {
            out.add(((android.widget.TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Taps the item of the list whose texts hold the given one. */
    static void tapItem(AbsListView list, String text) {
        // The first row holding the text wins, so the text should be unique in the list for the
        // intended item to be tapped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (AppHost.find(row, text) != null) {
                // Passes the adapter's item id for that position, so the list's item-click
                // listener gets the same id a real tap would give.
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        // On no match, the error lists every visible text of the list to show what was there
        // instead.
        throw new AssertionError("no \"" + text + "\" in " + items(list));
    }

    /** The row of the list holding the text, as the adapter draws it (its buttons wired). */
    static View row(AbsListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Like tapItem, the first matching row is returned; its children can then be clicked
            // directly.
            if (AppHost.find(row, text) != null) {
                return row;
            }
        }
        throw new AssertionError("no \"" + text + "\" in " + items(list));
    }

    private Activity openStore(String type, String store) {
        // Enters through the 便民服务 shortcut and goes on to the named store of the given type.
        return store(openShortcut("便民服务"), type, store);
    }

    /** The store's page, from the services screen's first community through the store's type. */
    static Activity store(Activity services, String type, String store) {
        // The pager's adapter is polled for before any page is searched, as it is not there as
        // soon as the screen opens; the store is then looked for under the 阳光花园 page only.
        AppHost.waitUntil(() -> ((ViewPager) services.findViewById(R.id.viewpager)).getAdapter() != null);
        View page = page(services, "阳光花园");
        AbsListView types = (AbsListView) page.findViewById(R.id.gridView);
        AppHost.waitUntil(() -> items(types).contains(type));
        tapItem(types, type);
        Activity stores = AppHost.follow();
        ListView storeList = (ListView) stores.findViewById(R.id.serviceOfPeopleLV);
        // The store list is not filled at once, so it is polled until the store appears before
        // tapping.
        AppHost.waitUntil(() -> items(storeList).contains(store));
        tapItem(storeList, store);
        return AppHost.follow();
    }

    @Test
    public void servicesShowEachCommunitysTypesTheirStoresAndAStoresPage() {
        Activity services = openShortcut("便民服务");
        assertTrue(services instanceof ConvenienceServiceActivityNew);
        AppHost.waitUntil(() -> ((ViewPager) services.findViewById(R.id.viewpager)).getAdapter() != null);
        // Two communities give two pages; the wait requires both grids to be filled before their
        // exact contents are compared.
        assertEquals(2, ((ViewPager) services.findViewById(R.id.viewpager)).getAdapter().getCount());
        AbsListView types = (AbsListView) page(services, "阳光花园").findViewById(R.id.gridView);
        AbsListView otherTypes = (AbsListView) page(services, "翠湖苑").findViewById(R.id.gridView);
        AppHost.waitUntil(() -> items(types).size() == 2 && items(otherTypes).size() == 1);
        assertEquals(Arrays.asList("家政保洁", "家电维修"), items(types));
        assertEquals(Arrays.asList("开锁换锁"), items(otherTypes));

        tapItem(types, "家政保洁");
        Activity stores = AppHost.follow();
        assertTrue(AppHost.texts(stores).contains("家政保洁"));
        ListView storeList = (ListView) stores.findViewById(R.id.serviceOfPeopleLV);
        AppHost.waitUntil(() -> items(storeList).contains("洁家保洁"));
        // The store list for that type holds exactly two stores, and one row shows a sold count of
        // 36.
        assertEquals(2, storeList.getAdapter().getCount());
        assertTrue(items(storeList).contains("好帮手家政"));
        assertTrue(items(storeList).contains("已售36单"));

        tapItem(storeList, "洁家保洁");
        Activity store = AppHost.follow();
        ListView detail = (ListView) store.findViewById(R.id.lv_service_people_detail);
        // The store page is a single list whose rows mix the header, services with buy or book
        // buttons, and appraisals; the appraisal header with its count of two marks the list as
        // loaded.
        AppHost.waitUntil(() -> items(detail).contains("评价（共2条）"));
        List<String> shown = items(detail);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("洁家保洁", "阳光花园南门商铺3号", "日常保洁两小时", "立即购买",
                "深度保洁按面积计价", "立即预约", "不满意免费返工", "迟到了半小时", "阿姨很细心，厨房擦得很干净")));
        assertEquals("洁家保洁", ((android.widget.TextView) store.findViewById(R.id.tv_title)).getText().toString());

        // The header row's all-comments area opens the full appraisal list, whose
        // PullToRefreshListView wraps the ListView that holds the rows.
        row(detail, "评价（共2条）").findViewById(R.id.rl_all_comment).performClick();
        Activity all = AppHost.follow();
        assertTrue(all instanceof CommentListActivity);
        ListView comments = ((PullToRefreshListView) all.findViewById(R.id.lv_comment_list)).getRefreshableView();
        AppHost.waitUntil(() -> AppHost.rows(comments).contains("迟到了半小时"));
        assertTrue(AppHost.rows(comments).contains("周邻居"));
    }

    @Test
    public void aFixedPriceServiceIsBoughtUpToChoosingHowToPay() {
        Activity store = openStore("家政保洁", "洁家保洁");
        ListView detail = (ListView) store.findViewById(R.id.lv_service_people_detail);
        AppHost.waitUntil(() -> items(detail).contains("日常保洁两小时"));
        // Tapping the service row's body, not its button, opens the service's detail page with
        // price, list price and notes.
        row(detail, "日常保洁两小时").findViewById(R.id.rl).performClick();
        Activity service = AppHost.follow();
        assertTrue(service instanceof ServiceDetailActivity);
        AppHost.waitUntil(() -> AppHost.texts(service).contains("预约—上门—清洁—验收"));
        assertTrue(AppHost.texts(service).containsAll(Arrays.asList("99.00", "¥120.00", "门市价", "立即购买", "请提前一天预约")));

        AppHost.textView(service, "立即购买").performClick();
        Activity pay = AppHost.follow();
        assertTrue(pay instanceof ChoosePayTypeActivity);
        // The payment screen gets the order's payRecordId as an extra, which is used to find the
        // order the backend created.
        Map<String, Object> record = backend.state.find("serviceOrders", "payRecordId", pay.getIntent().getStringExtra("payRecordId"));
        assertEquals("STORE", pay.getIntent().getStringExtra("payType"));
        assertEquals("11", pay.getIntent().getStringExtra("communityId"));
        // The order is stored unpaid for 99.0, the sale price shown as "99.00", against customer
        // "1", the user signed in by openShortcut.
        assertEquals(99.0, (Double) record.get("payMoney"), 0);
        assertEquals("NO_PAY", record.get("payState"));
        assertEquals("1", record.get("cusId"));
    }

    @Test
    public void aFlexibleServiceIsBookedForAPickedTimeAndShowsInTheOrders() {
        Activity store = openStore("家政保洁", "洁家保洁");
        ListView detail = (ListView) store.findViewById(R.id.lv_service_people_detail);
        AppHost.waitUntil(() -> items(detail).contains("深度保洁按面积计价"));
        row(detail, "深度保洁按面积计价").findViewById(R.id.rl).performClick();
        Activity service = AppHost.follow();
        assertTrue(AppHost.texts(service).containsAll(Arrays.asList("立即预约", "以实际消费为准", "起")));
        AppHost.textView(service, "立即预约").performClick();
        Activity booking = AppHost.follow();
        assertTrue(booking instanceof AppointmentDetailActivity);
        AppHost.waitUntil(() -> AppHost.texts(booking).contains("确定预约"));
        assertTrue(AppHost.texts(booking).contains("洁家保洁"));
        assertTrue(AppHost.texts(booking).contains("深度保洁按面积计价"));

        // Confirming before a time is picked must first give the pick-a-time toast.
        AppHost.textView(booking, "确定预约").performClick();
        assertEquals("请先选择预约时间", ShadowToast.getTextOfLatestToast());

        String picked = pickTime(booking);

        AppHost.textView(booking, "确定预约").performClick();
        AppHost.waitUntil(booking::isFinishing);
        assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
        // The one order of customer "1" must be a reservation whose appointmentTime is exactly the
        // string pickTime built, the date plus "09:30".
        Map<String, Object> record = backend.state.where("serviceOrders", "cusId", "1").get(0);
        assertEquals("RESERVATION", record.get("payState"));
        assertEquals(picked, record.get("appointmentTime"));

        // Orders are reached from the home screen's personal-center tab; page 1 of the orders
        // pager is where the booked order, with its "NO."-prefixed number and booked state, must
        // appear.
        main.findViewById(R.id.main_tab_personalcenter).performClick();
        main.findViewById(R.id.orderManagerRL).performClick();
        Activity orders = AppHost.follow();
        ((ViewPager) orders.findViewById(R.id.viewpager)).setCurrentItem(1);
        String number = "NO." + record.get("payRecordId");
        AppHost.waitUntil(() -> AppHost.texts(orders).contains(number));
        assertTrue(AppHost.texts(orders).contains("已预约"));
    }

    @Test
    public void aBookingCancelledBeforeConfirmingLeavesNoOrder() {
        Activity store = openStore("家政保洁", "洁家保洁");
        ListView detail = (ListView) store.findViewById(R.id.lv_service_people_detail);
        AppHost.waitUntil(() -> items(detail).contains("立即预约"));
        // The row's own button opens the booking screen directly, skipping the service detail
        // page.
        row(detail, "立即预约").findViewById(R.id.btn_buy).performClick();
        Activity booking = AppHost.follow();
        AppHost.waitUntil(() -> AppHost.texts(booking).contains("取消预约"));
        AppHost.textView(booking, "取消预约").performClick();
        // Cancelling finishes the screen at once, with no wait needed, and no order is stored.
        assertTrue(booking.isFinishing());
        assertTrue(backend.state.where("serviceOrders", "cusId", "1").isEmpty());
    }

    @Test
    public void bookingWhileAServiceOrderIsUnpaidLeadsToTheOrders() {
        Activity store = openStore("家政保洁", "洁家保洁");
        ListView detail = (ListView) store.findViewById(R.id.lv_service_people_detail);
        AppHost.waitUntil(() -> items(detail).contains("立即购买"));
        // Buying stores an unpaid order; backing out of the payment screen and returning its
        // result to the store page leaves that order unpaid.
        row(detail, "立即购买").findViewById(R.id.btn_buy).performClick();
        Activity pay = AppHost.follow();
        assertTrue(pay instanceof ChoosePayTypeActivity);
        pay.onBackPressed();
        AppHost.returnResult(pay, store);
        AppHost.waitUntil(() -> items(detail).contains("立即预约"));

        row(detail, "立即预约").findViewById(R.id.btn_buy).performClick();
        Activity booking = AppHost.follow();
        AppHost.waitUntil(() -> AppHost.texts(booking).contains("确定预约"));
        pickTime(booking);
        AppHost.textView(booking, "确定预约").performClick();
        // The dialog may appear later, so the wait needs it both created and showing.
        AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog unpaid = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(unpaid).contains("您有未支付的服务订单，请先支付或取消"));
        // Still only one order: the refused booking adds none.
        assertEquals(1, backend.state.where("serviceOrders", "cusId", "1").size());
        // This button leads to the order list, where the unpaid order shows with its number and
        // the awaiting-payment state.
        AppHost.textView(unpaid, "前往").performClick();
        Activity orders = AppHost.follow();
        assertTrue(orders instanceof MyOrderListActivity);
        String number = "NO." + backend.state.where("serviceOrders", "cusId", "1").get(0).get("payRecordId");
        AppHost.waitUntil(() -> AppHost.texts(orders).contains(number));
        assertTrue(AppHost.texts(orders).contains("待付款"));
    }

    /** Picks the day after tomorrow, 09:30, in the screen's date and time picker. */
    private static String pickTime(Activity booking) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 2);
        booking.findViewById(R.id.timeRL).performClick();
        AppHost.waitUntil(() -> picker(booking) != null);
        View picker = picker(booking);
        DatePicker date = find(picker, DatePicker.class);
        // Calendar.MONTH is zero-based, as updateDate expects, so the fields pass straight
        // through.
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        // The picker shows the date page first; this button moves it to the time page, whose
        // TimePicker is looked up only after that.
        AppHost.find(picker, "下一步").performClick();
        TimePicker time = find(picker, TimePicker.class);
        time.setCurrentHour(9);
        time.setCurrentMinute(30);
        AppHost.find(picker, "确定").performClick();
        // %tF prints the date as year-month-day with dashes, so the result reads like "YYYY-MM-DD
        // 09:30", the form the booking screen must show and the backend must store.
        String picked = String.format("%tF 09:30", day);
        AppHost.waitUntil(() -> AppHost.texts(booking).contains(picked));
        return picked;
    }

    /** The date and time picker the screen shows, once it is up. */
    private static View picker(Activity activity) {
        // The picker is a DialogFragment under the tag "SUBLIME_PICKER"; null is returned until
        // both it and its dialog exist, which lets the caller poll for it. The dialog window's
        // decor view is returned so that searches cover the whole dialog.
        DialogFragment shown = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag("SUBLIME_PICKER");
        return shown == null || shown.getDialog() == null ? null : shown.getDialog().getWindow().getDecorView();
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * view of the type, or null when there is none; used to reach the date and time pickers inside
     * the dialog.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
