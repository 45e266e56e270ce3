/*
 * Drives the coupon screens end to end under Robolectric against an in-memory backend. It checks
 * both what the screens show and what lands in the backend's coupons table. openCoupons signs user
 * 1 in, boots the app, walks from the personal centre tab to the coupon list and waits for a known
 * coupon, leaving the backend in the shared field. redeem types a code, confirms and waits for a
 * given toast, so each refusal case is one call. The tests cover redeeming by typing and by
 * scanning, a coupon push refreshing the open list, and reaching the list from a notification or
 * from the coupon dialog.
 */
package com.solnerix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;
import backend.Push;
import com.midalor.view.LookCouponDialog;
import handmark.pulltorefresh.library.PullToRefreshListView;

/** Job: the user's coupons, redeeming a code typed or scanned, the coupon push and dialog. */
@RunWith(RobolectricTestRunner.class)
public class ShopCouponTest {

    /**
     * Set by openCoupons or directly by a test; every table check reads the same backend the app
     * talks to.
     */
    private Backend backend;

    private MyCouponActivity openCoupons() {
        backend = AppHost.backend();
        AppHost.signedIn(backend, "1");
        AppHost.boot();
        Activity main = AppHost.follow();
        main.findViewById(R.id.main_tab_personalcenter).performClick();
        main.findViewById(R.id.rl_my_coupon).performClick();
        MyCouponActivity coupons = (MyCouponActivity) AppHost.follow();
        // Waiting for a known coupon title means the list has loaded from the backend before any
        // test reads or taps it.
        AppHost.waitUntil(() -> AppHost.rows(list(coupons)).contains("满10减5"));
        return coupons;
    }

    /**
     * The list is a pull-to-refresh wrapper, so its rows are read from the inner refreshable
     * ListView.
     */
    private static ListView list(MyCouponActivity coupons) {
        return ((PullToRefreshListView) coupons.findViewById(R.id.lv_my_coupon)).getRefreshableView();
    }

    private static void redeem(ExchangeCouponActivity exchange, String code, String toast) {
        AppHost.type(exchange, R.id.et_redeem_code, code);
        exchange.findViewById(R.id.btn_confirm).performClick();
        // Waits for the exact toast text instead of asserting at once, since the reply arrives
        // asynchronously; an earlier toast with different text never satisfies the wait.
        AppHost.waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void couponsAreListedAndACodeTypedOrScannedIsRedeemedOnce() {
        MyCouponActivity coupons = openCoupons();
        assertTrue(AppHost.rows(list(coupons)).containsAll(List.of("满10减5", "阳光便利店满10元可用", "2027-01-31", "新人3元券")));

        AppHost.textView(coupons, "兑换优惠券").performClick();
        ExchangeCouponActivity exchange = (ExchangeCouponActivity) AppHost.follow();
        // Blank, too-short and unknown codes each get their own toast; the count of 2 checked
        // afterwards shows that none of the three added a coupon.
        redeem(exchange, "  ", "兑换码不能为空");
        redeem(exchange, "ab12", "兑换码不足六位");
        redeem(exchange, "NOSUCH1", "兑换码无效");
        assertEquals(2, backend.state.where("coupons", "cusId", "1").size());

        // scanned: the scanner hands back the code, which is sent at once
        exchange.findViewById(R.id.btn_QR_code).performClick();
        Activity scanner = AppHost.follow();
        assertTrue(scanner instanceof QRActivity);
        AppHost.type(scanner, R.id.et_code, "SUN2026");
        scanner.findViewById(R.id.btn_confirm).performClick();
        // The scanner's result goes back to the exchange screen, which sends the code and
        // finishes. Its result then goes back to the coupon list, which shows the new coupon, and
        // the user's count rises from 2 to 3.
        AppHost.returnResult(scanner, exchange);
        AppHost.waitUntil(exchange::isFinishing);
        AppHost.returnResult(exchange, coupons);
        AppHost.waitUntil(() -> AppHost.rows(list(coupons)).contains("无门槛10元券"));
        assertEquals(3, backend.state.where("coupons", "cusId", "1").size());

        // the same code again is refused
        AppHost.textView(coupons, "兑换优惠券").performClick();
        ExchangeCouponActivity again = (ExchangeCouponActivity) AppHost.follow();
        // The lower-case form of the scanned code is refused as already redeemed, so the match
        // ignores case, and the count stays at 3.
        redeem(again, "sun2026", "您已兑换过该优惠券");
        assertEquals(3, backend.state.where("coupons", "cusId", "1").size());
    }

    @Test
    public void theCouponPushRefreshesTheOpenList() {
        MyCouponActivity coupons = openCoupons();
        // Copies an existing coupon row and changes only its id and name, so the new row keeps the
        // owner and every other field the list shows.
        Map<String, Object> given = new LinkedHashMap<>(backend.state.find("coupons", "couponId", "12301"));
        given.put("couponId", 12310);
        given.put("couponName", "店庆8元券");
        backend.state.table("coupons").add(given);
        // Nothing else tells the app about the new row; the wait shows the open list reloads on
        // the push alone, without a pull.
        Push.send(backend.state, "1", "coupon", "优惠券", "您获得一张优惠券");
        AppHost.waitUntil(() -> AppHost.rows(list(coupons)).contains("店庆8元券"));
    }

    @Test
    public void theCouponDialogAndTheCouponPushOpenMyCoupons() throws Exception {
        backend = AppHost.backend();
        AppHost.signedIn(backend, "1");
        AppHost.boot();
        Activity main = AppHost.follow();
        Push.send(backend.state, "1", "coupon", "优惠券", "您获得一张优惠券");
        DeviceParts.tapNotification("优惠券");
        assertTrue(AppHost.follow() instanceof MyCouponActivity);

        // The dialog is built directly on the main screen; tapping its look image must both close
        // it and open the coupon list.
        LookCouponDialog dialog = new LookCouponDialog.Builder(main).create();
        dialog.show();
        dialog.findViewById(R.id.iv_look).performClick();
        assertTrue(!dialog.isShowing());
        MyCouponActivity coupons = (MyCouponActivity) AppHost.follow();
        AppHost.waitUntil(() -> AppHost.rows(list(coupons)).contains("满10减5"));
    }
}
