/*
 * Exercises SinaWebViewActivity as the host of pay-gateway pages. Gateway fetches the HTML the
 * backend serves, and tap hands a page link's href to the activity's WebViewClient the way the
 * WebView would. Those links close the screen, open the address picker or open the pay-type
 * chooser. Results come back to the gateway through AppHost.returnResult, and the gateway then
 * reloads or checks the order. The tests read the backend's users, addresses and orders to see
 * what each step stored. The pay-password test also checks that the security centre fetches the
 * user again and keeps the session.
 */
package com.solnerix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.midalor.app.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;
import handmark.pulltorefresh.library.PullToRefreshListView;

/** Job: the pay gateway's pages in SinaWebViewActivity and the soha: links they hand the app. */
@RunWith(RobolectricTestRunner.class)
public class PayGatewayTest {

    private Backend backend;
    private Activity main;

    /**
     * Every test starts here, because the helpers below rely on backend and main being set for
     * that user.
     */
    private void start(String cusId) {
        backend = AppHost.backend();
        main = AppHost.main(backend, cusId);
    }

    /** The user taps a link of the page, as the WebView hands it to the screen. */
    private static void tap(SinaWebViewActivity gateway, String html, String linkText) {
        // Finds the anchor whose text is exactly linkText, then the nearest href=" before it;
        // adding 6 skips those six characters. Entities are unescaped as a browser would, so
        // href="x?a=1&amp;b=2">关闭</a> yields x?a=1&b=2. A page without that link leaves end at -1,
        // and substring throws.
        int end = html.indexOf("\">" + linkText + "</a>");
        String href = html.substring(html.lastIndexOf("href=\"", end) + 6, end).replace("&amp;", "&");
        // Calling shouldOverrideUrlLoading directly runs the screen's own link handling without
        // loading any page.
        shadowOf(gateway.webView).getWebViewClient().shouldOverrideUrlLoading(gateway.webView, href);
    }

    /** The gateway's checkout of the user's order at the shop, opened in the app. */
    private SinaWebViewActivity checkout(String cusId, String shopId) {
        // Opens the checkout the way the app would, with title and url extras; the URL names the
        // user and the shop.
        Intent intent = new Intent(main, SinaWebViewActivity.class);
        intent.putExtra("title", "确认订单");
        intent.putExtra("url", "https://www.estate-service.example/interface/shop/order-generate?cusId=" + cusId + "&shopId=" + shopId);
        return (SinaWebViewActivity) AppHost.start(intent);
    }

    @Test
    public void changingThePayPasswordFromTheSecurityCentre() {
        start("1401");
        main.findViewById(R.id.main_tab_personalcenter).performClick();
        main.findViewById(R.id.safe_center).performClick();
        Activity safe = AppHost.follow();
        safe.findViewById(R.id.rl_update_pay_pwd).performClick();
        SinaWebViewActivity gateway = (SinaWebViewActivity) AppHost.follow();
        assertEquals("修改支付密码", gateway.getIntent().getStringExtra("title"));
        // Posting cusId to the URL the app was given returns the form, and its oldPayPassword
        // field marks it as the change form.
        String form = Gateway.post(gateway.getIntent().getStringExtra("url"), "cusId=1401");
        assertTrue(form.contains("name=\"oldPayPassword\""));

        // A wrong old password: the page says so and its link closes the gateway.
        String wrong = Gateway.post("https://www.pay-portal.example/interface/customer/savePayPassword",
                "cusId=1401&oldPayPassword=000000&payPassword=864200&payPassword2=864200");
        assertTrue(wrong.contains("原支付密码错误"));
        tap(gateway, wrong, "关闭");
        assertTrue(gateway.isFinishing());
        assertEquals("135790", backend.state.find("users", "cusId", "1401").get("payPassword"));

        safe.findViewById(R.id.rl_update_pay_pwd).performClick();
        SinaWebViewActivity again = (SinaWebViewActivity) AppHost.follow();
        String done = Gateway.post("https://www.pay-portal.example/interface/customer/savePayPassword",
                "cusId=1401&oldPayPassword=135790&payPassword=864200&payPassword2=864200");
        assertTrue(done.contains("支付密码修改成功"));
        ((SinaWebViewActivity.JsOperation) shadowOf(again.webView).getJavascriptInterface("client")).finish();
        assertTrue(again.isFinishing());
        assertEquals("864200", backend.state.find("users", "cusId", "1401").get("payPassword"));
        // Keeping the old user object lets the wait detect a fresh fetch by identity rather than
        // by content.
        Object before = MainApplication.getInstance().getUser_2();
        AppHost.returnResult(again, safe);
        // The security centre fetches the user again.
        AppHost.waitUntil(() -> MainApplication.getInstance().getUser_2() != before);
        assertTrue(safe.findViewById(R.id.rl_update_pay_pwd).isShown());
        // and keeps the user logged in: the personal centre stays open, with no login screen
        safe.finish();
        main.findViewById(R.id.main_tab_personalcenter).performClick();
        assertTrue(MainApplication.getInstance().getUser_2().isLogin());
        // No activity was started after the tap, so the personal centre did not send the user to
        // log in.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void theGatewaysCheckoutAsksForAnAddressThenPaysThroughTheAppAndTheOrderKeepsIt() {
        start("1401");
        // an unpaid shop order, placed with an earlier address
        Map<String, Object> earlier = new LinkedHashMap<>();
        // Address 14501 is stored and set on order 14302, so the final check can tell it apart
        // from the address picked at checkout.
        earlier.put("addressId", 14501);
        earlier.put("cusId", "1401");
        earlier.put("addressPerson", "赵敏");
        earlier.put("addressPhone", "13800001401");
        earlier.put("addressArea", "阳光花园");
        earlier.put("addressDetail", "9栋 9单元 909");
        backend.state.table("shopAddresses").add(earlier);
        Map<String, Object> product = new LinkedHashMap<>();
        product.put("productName", "苹果");
        product.put("productPrice", 12.5);
        product.put("buyNum", 1);
        product.put("productImg", "");
        Map<String, Object> log = new LinkedHashMap<>();
        log.put("logState", "下单");
        log.put("user", "赵缴费");
        log.put("logTime", "2026-12-15 09:00:00");
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("payRecordId", "14302");
        order.put("payType", "PRODUCT");
        // An unpaid order for user 1401 at shop 14401 is what the checkout offers to pay.
        order.put("payState", "NO_PAY");
        order.put("cusId", "1401");
        order.put("shopId", "14401");
        order.put("communityId", "11");
        order.put("payMoney", 12.5);
        order.put("realMoney", 12.5);
        order.put("name", "阳光水果店");
        order.put("payTime", "2026-12-15 09:00:00");
        order.put("addressId", 14501);
        order.put("products", new ArrayList<>(List.of(product)));
        order.put("logs", new ArrayList<>(List.of(log)));
        backend.state.table("shopOrders").add(order);
        SinaWebViewActivity gateway = checkout("1401", "14401");
        String page = Gateway.get(gateway.getIntent().getStringExtra("url"));
        assertTrue(page.contains("请选择收货地址"));
        // With no address chosen, the checkout's link opens the picker, and the app passes it the
        // shop's id.
        tap(gateway, page, "选择收货地址");
        Activity select = AppHost.follow();
        assertTrue(select instanceof SelectHomeAddressActivity);
        assertEquals("14401", select.getIntent().getStringExtra("shopId"));
        AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // ShopOrderTest.pickRoom answers the dialog the picker shows; the address it yields is
        // checked below as 1栋 1单元 102.
        ShopOrderTest.pickRoom();
        AppHost.textView(select, "保存").performClick();
        AppHost.waitUntil(select::isFinishing);
        AppHost.returnResult(select, gateway);

        // The new address goes back to the checkout, which offers to pay: the app's pay step for the order.
        String reload = shadowOf(gateway.webView).getLastLoadedUrl();
        List<Map<String, Object>> addresses = backend.state.where("shopAddresses", "cusId", "1401");
        assertTrue(reload, reload.endsWith("&addressId=" + addresses.get(addresses.size() - 1).get("addressId") + "&shopId=14401"));
        String withAddress = Gateway.get(reload);
        assertTrue(withAddress.contains("1栋 1单元 102"));
        tap(gateway, withAddress, "去支付");
        Activity choose = AppHost.follow();
        assertTrue(choose instanceof ChoosePayTypeActivity);
        assertEquals("14302", choose.getIntent().getStringExtra("payRecordId"));
        ListView modes = (ListView) choose.findViewById(R.id.lv_pay_type);
        AppHost.waitUntil(() -> modes.getAdapter().getCount() > 0);
        // The chooser shows the order's payMoney of 12.5 with a yen sign, and the shop name.
        assertEquals("¥12.5", ((TextView) choose.findViewById(R.id.tv_price)).getText().toString());
        assertEquals("阳光水果店", ((TextView) choose.findViewById(R.id.tv_name)).getText().toString());

        // The pay step comes back done: the gateway waits, then asks the order's state.
        choose.setResult(Activity.RESULT_OK);
        choose.finish();
        AppHost.returnResult(choose, gateway);
        Dialog processing = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(processing).contains("交易处理中..."));
        AppHost.waitUntil(() -> !processing.isShowing());

        // the order's page shows the address picked at the checkout
        main.findViewById(R.id.main_tab_personalcenter).performClick();
        main.findViewById(R.id.orderManagerRL).performClick();
        ListView orders = ((PullToRefreshListView) AppHost.follow().findViewById(R.id.my_order_listView)).getRefreshableView();
        AppHost.waitUntil(() -> AppHost.rows(orders).contains("NO.14302"));
        List<String> lines = AppHost.rows(ShopOrderTest.lines(ShopMyOrdersTest.openOrder(orders, "14302")));
        // Order rows join area and detail, so the order must show the checkout's address and not
        // the one from address 14501.
        assertTrue(lines.toString(), lines.contains("阳光花园1栋 1单元 102") && !lines.contains("阳光花园9栋 9单元 909"));
    }

    @Test
    public void theGatewaysCheckoutOffersNoOrderThatIsClosed() {
        // the user's orders at the shop wait for an appraisal or are finished
        start("1");
        // User 1 has no unpaid order at shop 12001 in the seeded data, so the page offers only a
        // close link.
        SinaWebViewActivity gateway = checkout("1", "12001");
        String page = Gateway.get(gateway.getIntent().getStringExtra("url"));
        assertTrue(page, page.contains("没有待支付的订单"));
        tap(gateway, page, "关闭");
        assertTrue(gateway.isFinishing());
    }
}
