/*
 * Drives the community market, the product detail page and the cart against an in-memory backend.
 * After each tap it checks the shown rows, the totals and the backend's trolleys table. openMarket
 * signs a user in, waits for the home screen to show the community, opens the market and waits for
 * the first product, leaving the backend in the shared field. tap and cartCount are static so the
 * order tests can reuse them: tap builds a row view from the adapter and sends it a finger lift,
 * and cartCount reads a cart quantity straight from the backend. The closed-shop test edits the
 * community row before boot, so the market entry opens a web page instead.
 */
package com.solnerix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import backend.Backend;
import handmark.pulltorefresh.library.PullToRefreshListView;

/** Jobs: the community market, a product's detail page, and the cart. */
@RunWith(RobolectricTestRunner.class)
public class ShopMarketTest {

    /**
     * Written by openMarket or by the test itself, and read by every cartCount call in the
     * assertions.
     */
    private Backend backend;

    /** From the start to the market of the user's current community (阳光花园, shop open). */
    private CommunityMarketActivity openMarket(String cusId) {
        backend = AppHost.backend();
        AppHost.signedIn(backend, cusId);
        AppHost.boot();
        Activity main = AppHost.follow();
        // The market entry is tapped only after the community name shows, so the home screen has
        // its community loaded before the tap.
        AppHost.waitUntil(() -> AppHost.texts(main).contains("阳光花园"));
        AppHost.textView(main, "便民超市").performClick();
        CommunityMarketActivity market = (CommunityMarketActivity) AppHost.follow();
        ListView goods = market.findViewById(R.id.lv_goods);
        AppHost.waitUntil(() -> AppHost.rows(goods).contains("矿泉水"));
        return market;
    }

    /** The user lifts a finger off the row's + or - button. */
    static void tap(ListView list, int row, int button) {
        // getView with a null convertView builds a fresh row bound to the adapter's current data,
        // so the event reaches whatever product that position holds now.
        View view = list.getAdapter().getView(row, null, list);
        // The + and - buttons are driven by a bare finger-lift event with zero times and
        // coordinates, not by performClick.
        view.findViewById(button).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /**
     * Returns the buyNum of the user's trolley row for the product, or 0 when there is none, so a
     * removed product and a never-added one both read 0. productId is compared with equals against
     * the stored value, so it must be passed as a string such as "12101".
     */
    static int cartCount(Backend backend, String cusId, String productId) {
        for (Map<String, Object> row : backend.state.where("trolleys", "cusId", cusId)) {
            if (productId.equals(row.get("productId"))) {
                // buyNum is read through Number, so any boxed integer type the backend stores
                // works.
                return ((Number) row.get("buyNum")).intValue();
            }
        }
        return 0;
    }

    @Test
    public void marketListsCategoriesAndProductsAndCountsChangeTheCartTotal() {
        CommunityMarketActivity market = openMarket("1");
        ListView types = market.findViewById(R.id.lv_type);
        ListView goods = market.findViewById(R.id.lv_goods);
        assertEquals("阳光便利店", ((TextView) market.findViewById(R.id.tv_shop_name)).getText().toString());
        assertEquals(List.of("饮料", "零食"), AppHost.rows(types));
        // The rows are passed as the failure message, so a failing run shows what the list
        // actually held.
        assertTrue(AppHost.rows(goods).toString(), AppHost.rows(goods).containsAll(List.of("矿泉水", "550ml", "¥2.00", "可乐")));
        // the empty cart's totals answer after the products
        AppHost.waitUntil(() -> market.findViewById(R.id.rl_total_count).getVisibility() == View.GONE);

        tap(goods, 0, R.id.iv_add);
        // The first add must show a count of 1 in the row before the next taps, so the later
        // totals are not raced against it.
        AppHost.waitUntil(() -> AppHost.rows(goods).contains("1"));
        tap(goods, 0, R.id.iv_add);
        tap(goods, 1, R.id.iv_add);
        TextView count = market.findViewById(R.id.tv_total_count);
        TextView total = market.findViewById(R.id.tv_total_money);
        // Three items in all: two of the ¥2.00 product and one of the second product. The total of
        // 7.5 makes the second cost 3.50, since 2 × 2.00 + 3.50 = 7.50.
        AppHost.waitUntil(() -> "3".equals(count.getText().toString()) && total.getText().toString().contains("7.5"));
        assertEquals(2, cartCount(backend, "1", "12101"));
        // Reducing the first product from 2 to 1 drops the shown count from 3 to 2 and the backend
        // quantity to 1.
        tap(goods, 0, R.id.iv_reduce);
        AppHost.waitUntil(() -> "2".equals(count.getText().toString()));
        assertEquals(1, cartCount(backend, "1", "12101"));

        // 可乐 has two in stock: a third is refused
        tap(goods, 1, R.id.iv_add);
        AppHost.waitUntil(() -> cartCount(backend, "1", "12102") == 2);
        tap(goods, 1, R.id.iv_add);
        AppHost.waitUntil(() -> "库存不足".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals(2, cartCount(backend, "1", "12102"));

        // the other category; a sold-out product's + does nothing
        types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);
        AppHost.waitUntil(() -> AppHost.rows(goods).contains("巧克力"));
        assertFalse(AppHost.rows(goods).contains("矿泉水"));
        tap(goods, 1, R.id.iv_add);
        // A tap that does nothing gives nothing to wait for, so the main looper is drained instead
        // before checking that product 12104 has no trolley row.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, cartCount(backend, "1", "12104"));
    }

    @Test
    public void aProductOpensItsDetailWithDescriptionAndCommentsAndIsAddedToTheCart() {
        CommunityMarketActivity market = openMarket("1");
        ListView goods = market.findViewById(R.id.lv_goods);
        // Row 0 is 矿泉水, product 12101, as the loaded description URL confirms.
        goods.performItemClick(goods.getAdapter().getView(0, null, goods), 0, 0);
        GoodsDetailActivity detail = (GoodsDetailActivity) AppHost.follow();
        ViewPager pager = detail.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        WebView web = detail.findViewById(R.id.web_view);
        assertEquals("https://www.appsite.example/interface/shop/product-info?productId=12101", shadowOf(web).getLastLoadedUrl());
        ListView comments = ((PullToRefreshListView) detail.findViewById(R.id.lv_comment_list)).getRefreshableView();
        AppHost.waitUntil(() -> AppHost.rows(comments).contains("水很好喝"));
        assertTrue(AppHost.rows(comments).contains("送得慢了点"));
        // The cart button is not clickable while the cart is empty; waiting for that ensures the
        // detail page has its cart state before the add.
        AppHost.waitUntil(() -> !detail.findViewById(R.id.fl_shop_car).isClickable());

        detail.findViewById(R.id.btn_add_to_shopcar).performClick();
        AppHost.waitUntil(() -> cartCount(backend, "1", "12101") == 1);
        TextView count = detail.findViewById(R.id.tv_total_count);
        // the count is asked for once the add's flight animation, on the looper's clock, has played
        AppHost.waitUntil(() -> {
            // Each poll moves the main looper's clock on by 200 ms, so the animation's delayed
            // steps can run and the count request that follows them gets made.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return "1".equals(count.getText().toString());
        });

        detail.findViewById(R.id.fl_shop_car).performClick();
        ShopCarActivity cart = (ShopCarActivity) AppHost.follow();
        ListView rows = cart.findViewById(R.id.lv_shop_car);
        AppHost.waitUntil(() -> AppHost.rows(rows).contains("矿泉水"));
    }

    @Test
    public void cartTicksChangesRemovesAndChecksOut() {
        backend = AppHost.backend();
        CommunityMarketActivity market = openMarket("1");
        ListView goods = market.findViewById(R.id.lv_goods);
        tap(goods, 0, R.id.iv_add);
        AppHost.waitUntil(() -> cartCount(backend, "1", "12101") == 1);
        tap(goods, 1, R.id.iv_add);
        AppHost.waitUntil(() -> cartCount(backend, "1", "12102") == 1);
        // The cart button turns clickable only once the non-empty cart has been reported back, so
        // the click is not lost.
        AppHost.waitUntil(() -> market.findViewById(R.id.fl_shop_car).isClickable());
        market.findViewById(R.id.fl_shop_car).performClick();
        ShopCarActivity cart = (ShopCarActivity) AppHost.follow();
        ListView rows = cart.findViewById(R.id.lv_shop_car);
        TextView total = cart.findViewById(R.id.tv_total_money);
        // One 矿泉水 and one 可乐: 2.00 + 3.50 = 5.50.
        AppHost.waitUntil(() -> AppHost.rows(rows).contains("可乐") && total.getText().toString().contains("5.5"));

        // untick 可乐: the total is 矿泉水 alone
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.iv_check).performClick();
        AppHost.waitUntil(() -> total.getText().toString().contains("2"));
        assertEquals("NO", backend.state.where("trolleys", "productId", "12102").get(0).get("checked"));
        // "all" ticks all while one is unticked, and unticks all when all are ticked
        cart.findViewById(R.id.ll_all_check).performClick();
        AppHost.waitUntil(() -> total.getText().toString().contains("5.5"));
        cart.findViewById(R.id.ll_all_check).performClick();
        AppHost.waitUntil(() -> !cart.findViewById(R.id.btn_to_pay).isEnabled());
        // tick all, one more 矿泉水
        cart.findViewById(R.id.ll_all_check).performClick();
        AppHost.waitUntil(() -> cart.findViewById(R.id.btn_to_pay).isEnabled());
        // A third press ticks all, then + on row 0 makes two 矿泉水: 2 × 2.00 + 3.50 = 7.50.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.iv_add).performClick();
        AppHost.waitUntil(() -> total.getText().toString().contains("7.5"));
        // - on 可乐 (one left) asks before removing it
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.iv_reduce).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(dialog).contains("确定移除可乐吗？"));
        AppHost.textView(dialog, "确定").performClick();
        AppHost.waitUntil(() -> !AppHost.rows(rows).contains("可乐"));
        assertEquals(0, cartCount(backend, "1", "12102"));
        // With 可乐 removed, the total is 2 × 2.00 = 4.00.
        AppHost.waitUntil(() -> total.getText().toString().contains("4"));

        cart.findViewById(R.id.btn_to_pay).performClick();
        OrderDetailActivity order = (OrderDetailActivity) AppHost.follow();
        // Paying opens the order page with goType "shop"; its line 数量：2 is 矿泉水's quantity.
        assertEquals("shop", order.getIntent().getStringExtra("goType"));
        ListView lines = order.findViewById(R.id.lv_order_detail);
        AppHost.waitUntil(() -> AppHost.rows(lines).contains("数量：2"));
    }

    @Test
    public void aClosedShopOpensTheShopsWebPage() {
        backend = AppHost.backend();
        // shopState is set to "NO" before boot, so the app sees the shop closed from its first
        // load.
        backend.state.find("communities", "communityId", "11").put("shopState", "NO");
        AppHost.signedIn(backend, "1");
        AppHost.boot();
        Activity main = AppHost.follow();
        AppHost.waitUntil(() -> AppHost.texts(main).contains("阳光花园"));
        AppHost.textView(main, "便民超市").performClick();
        Activity web = AppHost.follow();
        assertTrue(web instanceof WebViewActivity);
        assertEquals("https://www.community.example/interface/shop/index?communityId=11", web.getIntent().getStringExtra("url"));
    }
}
