/*
 * Drives the shop-order screens reached from the personal centre: the orders list, an order's
 * detail and its state-dependent buttons, after-sales requests, appraisals and paged appraisal
 * lists. After each submit it checks the backend's tables. openMyOrders signs user 1 in, boots,
 * walks to the orders list and waits for order 12401, leaving the backend, the main screen and the
 * orders screen in fields for later steps. openOrder, tapRowButton and pull find rows by their
 * shown text and drive them with item clicks, button clicks or raw touch streams. Order detail
 * rows are read through ShopOrderTest.lines, so both classes rely on the same list id.
 */
package com.solnerix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import backend.Backend;
import backend.Push;
import handmark.pulltorefresh.library.PullToRefreshListView;

/** Jobs: my orders, an order's buttons by state, after-sales and appraisals. */
@RunWith(RobolectricTestRunner.class)
public class ShopMyOrdersTest {

    private Backend backend;
    /**
     * Kept so the push test can read the home screen's event list after the notification opens
     * another screen.
     */
    private Activity main;
    /**
     * Kept so a test can leave and return to the orders screen after an order is deleted.
     */
    private Activity myOrders;

    /** From the start through the personal centre's orders row to the shop orders tab. */
    private ListView openMyOrders() {
        backend = AppHost.backend();
        AppHost.signedIn(backend, "1");
        AppHost.boot();
        main = AppHost.follow();
        main.findViewById(R.id.main_tab_personalcenter).performClick();
        main.findViewById(R.id.orderManagerRL).performClick();
        Activity orders = AppHost.follow();
        assertTrue(orders instanceof MyOrderListActivity);
        myOrders = orders;
        ListView list = ((PullToRefreshListView) orders.findViewById(R.id.my_order_listView)).getRefreshableView();
        // Waits for the first order's number, so the list has loaded before any row is read.
        AppHost.waitUntil(() -> AppHost.rows(list).contains("NO.12401"));
        return list;
    }

    /** Taps the order's row (row 0 is the pull-to-refresh header). */
    static OrderDetailActivity openOrder(ListView list, String payRecordId) {
        // Starts at 1 to skip the header; the adapter index found is passed as both position and
        // id to performItemClick.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            if (AppHost.find(list.getAdapter().getView(i, null, list), "NO." + payRecordId) != null) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                OrderDetailActivity order = (OrderDetailActivity) AppHost.follow();
                // The detail page is returned only once its lines show the order number, so
                // callers can read its buttons straight away.
                AppHost.waitUntil(() -> AppHost.rows(ShopOrderTest.lines(order)).contains("NO." + payRecordId));
                return order;
            }
        }
        // The failure message lists every shown row, to tell a missing order from a list that has
        // not loaded.
        throw new AssertionError("no order " + payRecordId + " in " + AppHost.rows(list));
    }

    /** A finger drawn down or up the list. */
    private static void pull(PullToRefreshListView refresh, int from, int to) {
        // Every event shares one down time t, as a single gesture needs, and is sent at the
        // horizontal middle of the list.
        long t = SystemClock.uptimeMillis();
        float x = refresh.getWidth() / 2f;
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        // Moves in 10-pixel steps toward the target; the loop stops only when y lands exactly on
        // to, so to − from must be a multiple of 10, as with 0 and 300 (30 moves).
        for (int y = from; y != to; y += from < to ? 10 : -10) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, to, 0));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void tapRowButton(ListView list, String name, String button) {
        // Scans from position 0 and clicks the button found by its text in the first row that
        // shows the name.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (AppHost.find(row, name) != null) {
                AppHost.find(row, button).performClick();
                return;
            }
        }
        throw new AssertionError("no " + name + " in " + AppHost.rows(list));
    }

    @Test
    public void myOrdersListTheOrdersAndAnOrdersButtonsFollowItsState() {
        ListView list = openMyOrders();
        List<String> rows = AppHost.rows(list);
        assertTrue(rows.toString(), rows.containsAll(List.of("NO.12401", "待评价", "订单总价:16.00", "NO.12402", "已完成")));
        // 12401 is listed above 12402.
        assertTrue(rows.indexOf("NO.12401") < rows.indexOf("NO.12402"));

        OrderDetailActivity order = openOrder(list, "12402");
        // 12402 is finished, paid on delivery and already appraised, so its buttons are delete,
        // after-sales and view appraisal.
        assertTrue(AppHost.rows(ShopOrderTest.lines(order)).containsAll(List.of("已完成", "货到付款", "矿泉水", "已评价")));
        assertEquals("删除订单", text(order, R.id.btn_left));
        assertEquals("申请售后", text(order, R.id.btn_right_1));
        assertEquals("查看评价", text(order, R.id.btn_right));
        order.findViewById(R.id.btn_left).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(dialog).contains("是否确认删除该订单？"));
        AppHost.textView(dialog, "确定").performClick();
        // Confirming the delete closes the detail page and shows a toast.
        AppHost.waitUntil(order::isFinishing);
        assertEquals("订单已删除", ShadowToast.getTextOfLatestToast());
        // After leaving and returning to the orders screen, the deleted order is gone and 12401
        // remains.
        AppHost.leaveAndReturn(myOrders);
        AppHost.waitUntil(() -> !AppHost.rows(list).contains("NO.12402"));
        assertTrue(AppHost.rows(list).contains("NO.12401"));
    }

    @Test
    public void theShopOrderCardAndTheShopOrderPushOpenMyOrders() throws Exception {
        backend = AppHost.backend();
        AppHost.signedIn(backend, "1");
        AppHost.boot();
        main = AppHost.follow();
        // A push of type cusStoreOrder opens the orders list from its notification.
        Push.send(backend.state, "1", "cusStoreOrder", "订单", "您的超市订单有新状态");
        DeviceParts.tapNotification("订单");
        assertTrue(AppHost.follow() instanceof MyOrderListActivity);
        // The shop card on the home list shows 1 order waiting for a comment and 0 unpaid;
        // clicking its body opens the orders list again.
        ListView events = ((PullToRefreshListView) main.findViewById(R.id.lv_main)).getRefreshableView();
        AppHost.waitUntil(() -> AppHost.rows(events).contains("小区超市"));
        for (int i = 0; i < events.getAdapter().getCount(); i++) {
            View row = events.getAdapter().getView(i, null, events);
            if (AppHost.find(row, "小区超市") != null) {
                assertEquals("(1)", ((TextView) row.findViewById(R.id.tv_shop_waitcomment)).getText().toString());
                assertEquals("(0)", ((TextView) row.findViewById(R.id.tv_shop_nopay)).getText().toString());
                row.findViewById(R.id.ll_item).performClick();
            }
        }
        Activity orders = AppHost.follow();
        assertTrue(orders instanceof MyOrderListActivity);
    }

    @Test
    public void afterSalesAreAskedForAProductOfAFinishedOrderAndTheOrderShowsThem() {
        ListView list = openMyOrders();
        // 12401 still waits for an appraisal, so its right button reads 去评价 and after-sales sits
        // beside it.
        OrderDetailActivity order = openOrder(list, "12401");
        assertEquals("去评价", text(order, R.id.btn_right));
        assertEquals("申请售后", text(order, R.id.btn_right_1));
        order.findViewById(R.id.btn_right_1).performClick();
        ApplicationAfterSalesActivity sales = (ApplicationAfterSalesActivity) AppHost.follow();
        ListView products = sales.findViewById(R.id.lv_after_sales);
        AppHost.waitUntil(() -> AppHost.rows(products).contains("薯片"));
        assertTrue(AppHost.texts(sales).toString(), AppHost.texts(sales).contains("订单编号：12401"));
        tapRowButton(products, "薯片", "申请售后");
        Activity detail = AppHost.follow();
        assertTrue(detail instanceof ApplicationAfterSalesDetailActivity);
        assertTrue(AppHost.texts(detail).contains("薯片"));

        // A whitespace-only question is refused with a toast that is read without waiting, so the
        // check happens on the screen before anything is sent.
        AppHost.type(detail, R.id.et_question, "   ");
        detail.findViewById(R.id.btn_commit).performClick();
        assertEquals("您还未填写售后问题", ShadowToast.getTextOfLatestToast());
        AppHost.type(detail, R.id.et_question, "包装破了，薯片碎了");
        detail.findViewById(R.id.btn_commit).performClick();
        AppHost.waitUntil(detail::isFinishing);
        assertEquals("售后申请已提交", ShadowToast.getTextOfLatestToast());
        // The request is stored with the typed cause and 薯片's product id 12103.
        Map<String, Object> sale = backend.state.find("afterSales", "payRecordId", "12401");
        assertEquals("包装破了，薯片碎了", sale.get("applyCause"));
        assertEquals("12103", sale.get("productId"));
        // Passing the result back to the product list makes 薯片's row show its request as 待处理.
        AppHost.returnResult(detail, sales);
        AppHost.waitUntil(() -> AppHost.rows(products).contains("待处理"));

        // Closing both screens and opening the order again reloads it, now with a line naming the
        // after-sales product.
        sales.finish();
        order.findViewById(R.id.iv_back).performClick();
        OrderDetailActivity again = openOrder(list, "12401");
        assertTrue(AppHost.rows(ShopOrderTest.lines(again)).contains("申请售后：薯片"));
    }

    @Test
    public void theProductsOfAFinishedOrderAreAppraisedAndTheAppraisalsListed() {
        ListView list = openMyOrders();
        OrderDetailActivity order = openOrder(list, "12401");
        // The appraise button opens the same product-list screen as after-sales, with 去评价 buttons
        // on the rows.
        order.findViewById(R.id.btn_right).performClick();
        ApplicationAfterSalesActivity products = (ApplicationAfterSalesActivity) AppHost.follow();
        ListView rows = products.findViewById(R.id.lv_after_sales);
        AppHost.waitUntil(() -> AppHost.rows(rows).contains("薯片"));
        tapRowButton(rows, "薯片", "去评价");
        CommentActivity comment = (CommentActivity) AppHost.follow();
        assertTrue(AppHost.texts(comment).contains("薯片"));

        // "一般" needs a few words
        comment.findViewById(R.id.ll_neutral_comment).performClick();
        comment.findViewById(R.id.btn_confirm_comment).performClick();
        assertEquals("意见不能为空，请填写您的意见", ShadowToast.getTextOfLatestToast());
        AppHost.type(comment, R.id.et_content, "有点咸");
        comment.findViewById(R.id.btn_confirm_comment).performClick();
        AppHost.waitUntil(comment::isFinishing);
        // The appraisal is stored as GENERAL against product 12103, and the order's payState reads
        // FINISH.
        Map<String, Object> appraisal = backend.state.find("appraisals", "content", "有点咸");
        assertEquals("GENERAL", appraisal.get("satisfaction"));
        assertEquals("12103", appraisal.get("changId"));
        assertEquals("FINISH", backend.state.find("shopOrders", "payRecordId", "12401").get("payState"));
        // Passing the result back turns the row's button into 查看评价, which opens the product's
        // appraisal list.
        AppHost.returnResult(comment, products);
        AppHost.waitUntil(() -> AppHost.rows(rows).contains("查看评价"));

        // the product's appraisals, then the user's own with its history
        tapRowButton(rows, "薯片", "查看评价");
        CommentListActivity all = (CommentListActivity) AppHost.follow();
        ListView comments = ((PullToRefreshListView) all.findViewById(R.id.lv_comment_list)).getRefreshableView();
        AppHost.waitUntil(() -> AppHost.rows(comments).contains("有点咸"));
        // Each row of the list also shows the appraiser's name.
        assertTrue(AppHost.rows(comments).contains("李业主"));

        // MyCommentActivity is launched directly for product 12101 with type PRODUCT; it shows the
        // user's own appraisals and their history, not another user's 水很好喝.
        Intent mine = new Intent(all, MyCommentActivity.class);
        mine.putExtra("changeId", "12101");
        mine.putExtra("appraisalType", "PRODUCT");
        MyCommentActivity my = AppHost.launch(MyCommentActivity.class, mine);
        AppHost.waitUntil(() -> AppHost.texts(my).contains("送得慢了点"));
        assertTrue(AppHost.texts(my).contains("一般"));
        assertTrue(AppHost.texts(my).toString(), AppHost.texts(my).contains("送错了口味"));
        assertFalse(AppHost.texts(my).contains("水很好喝"));
    }

    @Test
    public void aProductsAppraisalsArePagedAndPullingUpLoadsMore() {
        ListView list = openMyOrders();
        // Adds 22 good appraisals from user 2 on product 12101, with ids 1291 to 12922 and days 01
        // to 22 of one month, so 第22条 is the newest of them.
        for (int i = 1; i <= 22; i++) {
            Map<String, Object> a = new java.util.LinkedHashMap<>();
            a.put("appraisalId", "129" + i);
            a.put("cusId", "2");
            a.put("appraisalType", "PRODUCT");
            a.put("changId", "12101");
            a.put("satisfaction", "GOOD");
            a.put("content", "第" + i + "条好评");
            // %02d pads the day, so string order matches time order: day 5 becomes "05" and sorts
            // before "10".
            a.put("dateTime", String.format("2026-11-%02d 10:00:00", i));
            backend.state.table("appraisals").add(a);
        }
        OrderDetailActivity order = openOrder(list, "12402");
        order.findViewById(R.id.btn_right).performClick();
        ApplicationAfterSalesActivity products = (ApplicationAfterSalesActivity) AppHost.follow();
        ListView rows = products.findViewById(R.id.lv_after_sales);
        AppHost.waitUntil(() -> AppHost.rows(rows).contains("查看评价"));
        tapRowButton(rows, "矿泉水", "查看评价");
        CommentListActivity all = (CommentListActivity) AppHost.follow();
        PullToRefreshListView refresh = all.findViewById(R.id.lv_comment_list);
        ListView comments = refresh.getRefreshableView();
        // newest first: the two December ones, then 第22条 down to 第5条
        AppHost.waitUntil(() -> AppHost.rows(comments).contains("第5条好评"));
        assertFalse(AppHost.rows(comments).contains("第4条好评"));

        // pulling down reloads page 1 and lets pulling up load the next
        pull(refresh, 0, 300);
        AppHost.waitUntil(() -> AppHost.rows(comments).contains("第5条好评"));
        AppHost.waitUntil(() -> {
            if (!AppHost.rows(comments).contains("第1条好评")) {
                // a pull while the reload still runs is ignored, as on a device
                comments.setSelection(comments.getAdapter().getCount() - 1);
                shadowOf(Looper.getMainLooper()).idle();
                pull(refresh, 300, 0);
            }
            // Repeats the pull until page 2 brings 第1条, after which the older 水很好喝 is also listed.
            return AppHost.rows(comments).contains("第1条好评");
        });
        assertTrue(AppHost.rows(comments).contains("水很好喝"));
    }
}
