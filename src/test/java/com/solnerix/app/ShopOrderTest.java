/*
 * Drives placing a shop order from the market's checkout through address, coupon and credit
 * choices to paying. It checks the shown total and the backend's shopOrders, coupons, trolleys and
 * shopAddresses rows. Each test sets the backend field before calling checkOut, which signs the
 * user in, adds two each of the first two products, waits for a count of 4, taps 结算 and returns
 * the order page once its lines have loaded. tapRow and isLine pick order lines by their adapter
 * item type, not by text. lines is shared with ShopMyOrdersTest, and popup and pickRoom serve
 * several tests here.
 */
package com.solnerix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;
import com.midalor.entity.OrderDetailResponseNew;
import handmark.pulltorefresh.library.PullToRefreshListView;

/** Job: placing a shop order (address, coupon, credits, then paying). */
@RunWith(RobolectricTestRunner.class)
public class ShopOrderTest {

    /**
     * Must be assigned before checkOut, which signs in against it and reads cart counts from it.
     */
    private Backend backend;

    /** From the start: two 矿泉水 and two 可乐 (11 yuan) in the cart, then 结算 in the market. */
    private OrderDetailActivity checkOut(String cusId) {
        // Reads the backend field, so each test assigns it first.
        AppHost.signedIn(backend, cusId);
        AppHost.boot();
        Activity main = AppHost.follow();
        AppHost.waitUntil(() -> AppHost.texts(main).contains("阳光花园"));
        AppHost.textView(main, "便民超市").performClick();
        CommunityMarketActivity market = (CommunityMarketActivity) AppHost.follow();
        ListView goods = market.findViewById(R.id.lv_goods);
        AppHost.waitUntil(() -> AppHost.rows(goods).contains("可乐"));
        // Adds one item at a time and waits for each count in the backend before the next tap; r
        // and c are final copies for the lambda. The cart then totals 2 × 2.00 + 2 × 3.50 = 11.00.
        for (int row = 0; row < 2; row++) {
            for (int n = 1; n <= 2; n++) {
                ShopMarketTest.tap(goods, row, R.id.iv_add);
                final int r = row;
                final int c = n;
                AppHost.waitUntil(() -> ShopMarketTest.cartCount(backend, cusId, r == 0 ? "12101" : "12102") == c);
            }
        }
        AppHost.waitUntil(() -> "4".equals(((TextView) market.findViewById(R.id.tv_total_count)).getText().toString()));
        market.findViewById(R.id.btn_to_pay).performClick();
        OrderDetailActivity order = (OrderDetailActivity) AppHost.follow();
        // Either line shows the page has loaded, so the wait accepts whichever appears.
        AppHost.waitUntil(() -> AppHost.rows(lines(order)).contains("实付金额") || AppHost.rows(lines(order)).contains("数量：2"));
        return order;
    }

    static PopupWindow popup() {
        // Waits until the latest popup window exists and is showing, then returns it.
        AppHost.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static ListView lines(Activity order) {
        return order.findViewById(R.id.lv_order_detail);
    }

    /** Taps the order page's row for which the test holds. */
    static void tapRow(Activity order, java.util.function.Predicate<Object> which) {
        ListView list = lines(order);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matches on the adapter item, so the predicate sees the line's data object, not its
            // view.
            if (which.test(list.getAdapter().getItem(i))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError("no such row in " + AppHost.rows(list));
    }

    static boolean isLine(Object item, String type) {
        // True only for base-data lines whose type equals the given one, such as "cusCoupon" or
        // "switch".
        return item instanceof OrderDetailResponseNew.OrderDetailNew.OrderDetailBaseData
                && type.equals(((OrderDetailResponseNew.OrderDetailNew.OrderDetailBaseData) item).getType());
    }

    private Map<String, Object> lastOrder(String cusId) {
        List<Map<String, Object>> orders = backend.state.where("shopOrders", "cusId", cusId);
        // Takes the user's last listed order; with none, get(-1) throws.
        return orders.get(orders.size() - 1);
    }

    private void pickCoupon(OrderDetailActivity order, String name) {
        tapRow(order, item -> isLine(item, "cusCoupon"));
        MyCouponActivity picker = (MyCouponActivity) AppHost.follow();
        // The coupon list opens as a picker, with useable set to true.
        assertTrue(picker.getIntent().getBooleanExtra("useable", false));
        ListView coupons = ((PullToRefreshListView) picker.findViewById(R.id.lv_my_coupon)).getRefreshableView();
        AppHost.waitUntil(() -> AppHost.rows(coupons).contains(name));
        // Starts at 1 to skip the header and clicks the first row that shows the coupon name.
        for (int i = 1; i < coupons.getAdapter().getCount(); i++) {
            if (AppHost.rows(coupons).indexOf(name) >= 0 && AppHost.find(coupons.getAdapter().getView(i, null, coupons), name) != null) {
                coupons.performItemClick(coupons.getAdapter().getView(i, null, coupons), i, i);
                break;
            }
        }
        AppHost.waitUntil(picker::isFinishing);
        // Passing the picker's result back applies the chosen coupon to the order.
        AppHost.returnResult(picker, order);
    }

    /** In the open building picker: building, unit, room, each pick opening the next level's picker. */
    static void pickRoom() {
        // Each pick closes its dialog, so the next pass takes the latest dialog, which is the next
        // level's picker.
        for (String choice : new String[]{"1栋", "1单元", "102"}) {
            Dialog picker = ShadowDialog.getLatestDialog();
            ListView items = picker.findViewById(R.id.item_listview);
            int at = AppHost.rows(items).indexOf(choice);
            items.performItemClick(items.getAdapter().getView(at, null, items), at, at);
            AppHost.waitUntil(() -> !picker.isShowing());
        }
    }

    @Test
    public void anOrderTakesTheChosenAddressCouponAndCreditsAndGoesToPayingWithItsAmount() {
        backend = AppHost.backend();
        OrderDetailActivity order = checkOut("1");
        ListView lines = lines(order);
        List<String> rows = AppHost.rows(lines);
        assertTrue(rows.toString(), rows.containsAll(List.of("李明", "阳光花园1栋1单元101", "阳光便利店", "矿泉水", "可乐",
                "1张优惠券可用", "已使用积分抵扣1.20元", "11.00")));
        TextView total = order.findViewById(R.id.btn_left);
        assertEquals("合计：¥9.80", total.getText().toString());

        // another of the user's addresses
        tapRow(order, item -> item instanceof OrderDetailResponseNew.OrderDetailNew.OrderDetailAddress);
        PopupWindow popup = popup();
        ListView addresses = popup.getContentView().findViewById(R.id.lv_address);
        // Three rows per address: name, phone, place. Item position 1 is therefore the second
        // address (room 102), whose id is later 12202.
        assertEquals(List.of("李明", "13800000001", "阳光花园1栋1单元101", "李明", "13800000001", "阳光花园1栋1单元102"), AppHost.rows(addresses));
        addresses.performItemClick(addresses.getAdapter().getView(1, null, addresses), 1, 1);
        AppHost.waitUntil(() -> AppHost.rows(lines).contains("阳光花园1栋1单元102"));
        assertEquals("修改收货地址成功", ShadowToast.getTextOfLatestToast());

        // the coupon 满10减5
        pickCoupon(order, "满10减5");
        // The coupon takes 5 off: 11.00 − 5.00 − 1.20 = 4.80.
        AppHost.waitUntil(() -> "合计：¥4.80".equals(total.getText().toString()));
        // credits off
        CheckBox credits = null;
        for (int i = 0; i < lines.getAdapter().getCount(); i++) {
            if (isLine(lines.getAdapter().getItem(i), "switch")) {
                credits = lines.getAdapter().getView(i, null, lines).findViewById(R.id.cb);
            }
        }
        // Setting true first makes the following false a real change whatever the box held, so the
        // change listener fires for it.
        credits.setChecked(true);
        credits.setChecked(false);
        // Without credits: 11.00 − 5.00 = 6.00, and the credit line is gone.
        AppHost.waitUntil(() -> "合计：¥6.00".equals(total.getText().toString()));
        assertFalse(AppHost.rows(lines).contains("已使用积分抵扣1.20元"));

        AppHost.textView(order, "去支付").performClick();
        Activity pay = AppHost.follow();
        assertTrue(pay instanceof ChoosePayTypeActivity);
        // The order is stored unpaid with 6.0 to pay and the chosen address, the coupon is marked
        // used, and the cart is emptied.
        Map<String, Object> record = lastOrder("1");
        assertEquals(record.get("payRecordId"), pay.getIntent().getStringExtra("payRecordId"));
        assertEquals("PRODUCT", pay.getIntent().getStringExtra("payType"));
        assertEquals(6.0, (Double) record.get("realMoney"), 0.001);
        assertEquals("NO_PAY", record.get("payState"));
        assertEquals(12202, ((Number) record.get("addressId")).intValue());
        assertEquals("USED", backend.state.find("coupons", "couponId", "12301").get("couponStatus"));
        assertTrue(backend.state.where("trolleys", "cusId", "1").isEmpty());

        // leaving the pay screen unpaid shows the order unpaid, which can be cancelled
        pay.onBackPressed();
        AppHost.returnResult(pay, order);
        AppHost.waitUntil(() -> AppHost.rows(lines).contains("待付款"));
        assertEquals("取消订单", ((TextView) order.findViewById(R.id.btn_right_1)).getText().toString());
        assertEquals("去支付", ((TextView) order.findViewById(R.id.btn_right)).getText().toString());
        assertEquals("NO_PAY", record.get("payState"));
        order.findViewById(R.id.btn_right_1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(dialog).contains("是否确认取消该订单？"));
        AppHost.textView(dialog, "确定").performClick();
        AppHost.waitUntil(() -> AppHost.rows(lines).contains("已取消"));
        assertEquals("CANCELLED", record.get("payState"));
        // Cancelling frees the coupon again, and the order's right button becomes delete.
        assertEquals("UNUSED", backend.state.find("coupons", "couponId", "12301").get("couponStatus"));
        assertEquals("删除订单", ((TextView) order.findViewById(R.id.btn_right)).getText().toString());
    }

    @Test
    public void anOrderWithNothingLeftToPayGoesStraightToThePaidResult() {
        backend = AppHost.backend();
        // Copies the redeem-code template as coupon 12309 owned by user 1, so two coupons are
        // usable at checkout.
        Map<String, Object> coupon = new LinkedHashMap<>(backend.state.find("couponCodes", "couponCode", "SUN2026"));
        coupon.put("couponId", 12309);
        coupon.put("cusId", "1");
        coupon.put("couponStatus", "UNUSED");
        backend.state.table("coupons").add(coupon);
        OrderDetailActivity order = checkOut("1");
        AppHost.waitUntil(() -> AppHost.rows(lines(order)).contains("2张优惠券可用"));
        pickCoupon(order, "无门槛10元券");
        TextView total = order.findViewById(R.id.btn_left);
        // The 10-yuan coupon on 11.00 brings the total to 0.00, so paying skips the pay-type
        // screen.
        AppHost.waitUntil(() -> "合计：¥0.00".equals(total.getText().toString()));

        AppHost.textView(order, "去支付").performClick();
        Activity result = AppHost.follow();
        assertTrue(result instanceof PayResultActivity);
        Map<String, Object> record = lastOrder("1");
        assertEquals(record.get("payRecordId"), result.getIntent().getStringExtra("buyRecordId"));
        assertEquals("PAYED", result.getIntent().getStringExtra("payState"));
        assertEquals("PAYED", record.get("payState"));
        // After this order, the user's usable credits read 20.
        assertEquals(20L, ((Number) backend.state.find("users", "cusId", "1").get("cusCreditsUsable")).longValue());
    }

    @Test
    public void withoutAnAddressPayingIsRefusedUntilOneIsAdded() {
        backend = AppHost.backend();
        // User 1201 starts with no address, so the page asks for one.
        OrderDetailActivity order = checkOut("1201");
        ListView lines = lines(order);
        assertTrue(AppHost.rows(lines).contains("请添加收货地址"));
        AppHost.textView(order, "去支付").performClick();
        // Paying without an address is refused with a toast, and no order row is written.
        AppHost.waitUntil(() -> "请选择收货地址".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(backend.state.where("shopOrders", "cusId", "1201").isEmpty());

        tapRow(order, item -> item instanceof OrderDetailResponseNew.OrderDetailNew.OrderDetailAddress);
        PopupWindow popup = popup();
        popup.getContentView().findViewById(R.id.tv_add_new_address).performClick();
        Activity select = AppHost.follow();
        assertTrue(select instanceof SelectHomeAddressActivity);
        assertTrue(AppHost.texts(select).contains("添加收货地址"));
        // the building picker opens by itself; closed, 保存 asks for a room
        AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        AppHost.textView(select, "保存").performClick();
        assertEquals("请选择您的房号", ShadowToast.getTextOfLatestToast());
        // building, unit, room: each pick opens the next level's picker
        select.findViewById(R.id.first_item).performClick();
        pickRoom();
        AppHost.textView(select, "保存").performClick();
        AppHost.waitUntil(select::isFinishing);
        AppHost.returnResult(select, order);
        assertEquals("阳光花园", backend.state.find("shopAddresses", "cusId", "1201").get("addressArea"));

        tapRow(order, item -> item instanceof OrderDetailResponseNew.OrderDetailNew.OrderDetailAddress);
        ListView addresses = popup().getContentView().findViewById(R.id.lv_address);
        // The new address lists its building, unit and room separated by spaces.
        assertEquals(List.of("赵晴", "13800001201", "阳光花园1栋 1单元 102"), AppHost.rows(addresses));
        addresses.performItemClick(addresses.getAdapter().getView(0, null, addresses), 0, 0);
        AppHost.waitUntil(() -> AppHost.rows(lines).contains("赵晴"));
        AppHost.textView(order, "去支付").performClick();
        assertTrue(AppHost.follow() instanceof ChoosePayTypeActivity);
        assertEquals("NO_PAY", backend.state.where("shopOrders", "cusId", "1201").get(0).get("payState"));
    }

    @Test
    public void aRoomPickedAgainFromItsBuildingIsSaved() {
        backend = AppHost.backend();
        OrderDetailActivity order = checkOut("1201");
        tapRow(order, item -> item instanceof OrderDetailResponseNew.OrderDetailNew.OrderDetailAddress);
        popup().getContentView().findViewById(R.id.tv_add_new_address).performClick();
        Activity select = AppHost.follow();
        AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        pickRoom();
        // A full room is picked once, then picked again from the building level; the saved detail
        // holds those levels once.
        select.findViewById(R.id.first_item).performClick();
        pickRoom();
        AppHost.textView(select, "保存").performClick();
        AppHost.waitUntil(select::isFinishing);
        assertEquals("1栋 1单元 102", backend.state.find("shopAddresses", "cusId", "1201").get("addressDetail"));
    }
}
