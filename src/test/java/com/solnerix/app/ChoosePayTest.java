/*
 * Drives the pay-mode chooser screen end to end under Robolectric, then checks the result in the
 * backend's state tables. Each test first calls start with a customer id, which sets the shared
 * backend and main fields. payAllFees and payShopOrder then use those fields to reach
 * ChoosePayTypeActivity, either through the fee-bill pager's buy button or through an intent built
 * for a seeded shop order. pay picks a mode row by its label and presses confirm. Tests then wait
 * for toasts, follow started activities, or read backend rows. Every path checked leaves the bill
 * or order unpaid, except cash on delivery, which places the order with payState DELIVERY.
 */
package com.solnerix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.midalor.adapter.ViewPagerAdapter;
import com.midalor.app.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import backend.Backend;

/** Job: choosing how to pay a fee bill or another area's order; every mode ends unpaid. */
@RunWith(RobolectricTestRunner.class)
public class ChoosePayTest {

    /**
     * Set by start; payShopOrder seeds its order into this backend's state, and the tests read
     * outcomes from the same tables.
     */
    private Backend backend;
    /**
     * Main screen signed in as start's customer; both entry helpers use it as the context of their
     * intents.
     */
    private Activity main;

    /**
     * Must run first in every test, since the helpers read backend and main, which stay null until
     * this is called.
     */
    private void start(String cusId) {
        backend = AppHost.backend();
        main = AppHost.main(backend, cusId);
    }

    /** The user's fee bills, the first community's all paid at once from its page. */
    private ChoosePayTypeActivity payAllFees() {
        Activity pay = AppHost.start(new Intent(main, PayOnlineActivity.class));
        ViewPager pager = (ViewPager) pay.findViewById(R.id.viewpager);
        // The pager's adapter and page load asynchronously, so this waits for a total that is
        // non-empty and not "0.0". Only then have the bill amounts arrived, and pressing buy
        // before that would hand the chooser no amount.
        AppHost.waitUntil(() -> pager.getAdapter() != null && total(pager).length() > 0 && !"0.0".equals(total(pager)));
        // page reads the pager's current item, so the community on the shown page is the one paid.
        page(pager).findViewById(R.id.payMoneyBuy).performClick();
        // follow returns the activity the click started, and waitForModes blocks until its mode
        // list has rows.
        return waitForModes((ChoosePayTypeActivity) AppHost.follow());
    }

    /**
     * Returns "" while the current page has no view yet, so the wait above keeps polling instead
     * of failing on null.
     */
    private static String total(ViewPager pager) {
        View page = page(pager);
        return page == null ? "" : ((TextView) page.findViewById(R.id.totalMoneyTV)).getText().toString();
    }

    private static View page(ViewPager pager) {
        // Casts the adapter to ViewPagerAdapter and takes the current item's view, which stays
        // null until that page has built it.
        return ((ViewPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    static ChoosePayTypeActivity waitForModes(ChoosePayTypeActivity choose) {
        ListView modes = (ListView) choose.findViewById(R.id.lv_pay_type);
        // The mode rows arrive from the backend after the screen opens, so pay would find no row
        // without this wait.
        AppHost.waitUntil(() -> modes.getAdapter().getCount() > 0);
        return choose;
    }

    static void pay(Activity choose, String mode) {
        ListView modes = (ListView) choose.findViewById(R.id.lv_pay_type);
        // Gateway.position finds the row by its label text, and the same index is passed as both
        // position and id.
        int position = Gateway.position(modes, mode);
        // The row view comes from the adapter rather than laid-out children. The click selects the
        // mode, and confirm then starts paying with it.
        modes.performItemClick(modes.getAdapter().getView(position, null, modes), position, position);
        choose.findViewById(R.id.btn_confirm_pay).performClick();
    }

    private static void waitForToast(String text) {
        // Only the latest toast counts, so a repeated text would match at once; the release test
        // resets toasts before it checks the same text again.
        AppHost.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Registering the package with the shadow package manager makes the app's installed-app
        // check pass, which moves a mode past its not-installed toast.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** A shop order another area's endpoint made, as its screen hands it to the pay step. */
    private ChoosePayTypeActivity payShopOrder() {
        // A row for the shopOrders14 table; the chooser's lookup of payRecordId 14301 finds the
        // amount 36.8 and the store name here.
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("payRecordId", "14301");
        order.put("payType", "PRODUCT");
        order.put("cusId", "1401");
        order.put("payMoney", 36.8);
        order.put("storeName", "阳光便利店");
        order.put("nameInfo", "矿泉水 x2");
        backend.state.table("shopOrders14").add(order);
        // The extras match the seeded row: the same payRecordId, payType PRODUCT, and community
        // 11.
        Intent intent = new Intent(main, ChoosePayTypeActivity.class);
        intent.putExtra("payRecordId", "14301");
        intent.putExtra("payType", "PRODUCT");
        intent.putExtra("communityId", "11");
        return waitForModes((ChoosePayTypeActivity) AppHost.start(intent));
    }

    @Test
    public void alipayAndWechatEndUnpaidWithOrWithoutTheirApps() {
        // Customer 1401 has fee bills on two units (301 and 302), which the chooser sums to
        // ¥485.5.
        start("1401");
        ChoosePayTypeActivity choose = payAllFees();
        assertEquals("¥485.5", ((TextView) choose.findViewById(R.id.tv_price)).getText().toString());
        assertEquals("物业费 3栋2单元301、3栋2单元302", ((TextView) choose.findViewById(R.id.tv_type)).getText().toString());

        // Each app-based mode is tried twice: first without its app, expecting the not-installed
        // toast, then after installing it, expecting a toast that payment did not go through.
        pay(choose, "支付宝");
        waitForToast("您还未安装支付宝");
        install("com.eg.android.AlipayGphone");
        pay(choose, "支付宝");
        waitForToast("支付未完成");

        pay(choose, "微信支付");
        waitForToast("您还未安装微信");
        install("com.tencent.mm");
        pay(choose, "微信支付");
        waitForToast("请先打开微信后再支付");

        // By now the backend holds four buy records, and every one is still NO_PAY.
        assertEquals(4, backend.state.table("buyRecords").size());
        for (Map<String, Object> buy : backend.state.table("buyRecords")) {
            assertEquals("NO_PAY", buy.get("payState"));
        }
        // After the failures the chooser stays open, so another mode can still be tried.
        assertFalse(choose.isFinishing());
    }

    @Test
    public void rxfAsksThePayPasswordAndIsRefused() {
        start("1401");
        ChoosePayTypeActivity choose = payAllFees();
        pay(choose, "睿信付");
        // This mode shows a popup keypad instead of leaving the screen. Its digits are pressed by
        // their label text inside the popup's content view.
        AppHost.waitUntil(() -> keypad() != null && keypad().isShowing());
        PopupWindow keypad = keypad();
        for (char digit : "135790".toCharArray()) {
            AppHost.find(keypad.getContentView(), String.valueOf(digit)).performClick();
        }
        waitForToast("睿信付暂不能扣款，订单未支付");
        // After the refusal, fee 14103 keeps state NO.
        assertEquals("NO", backend.state.find("fees", "feeId", "14103").get("feeState"));
    }

    private static PopupWindow keypad() {
        // Returns the newest popup the application shadow has seen, or null before the keypad
        // shows.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void aUserWithoutRxfIsSentToOpenItFirst() {
        // Customer 1402's bill totals ¥66.0, and this user has not opened the rxf mode.
        start("1402");
        ChoosePayTypeActivity choose = payAllFees();
        assertEquals("¥66.0", ((TextView) choose.findViewById(R.id.tv_price)).getText().toString());
        pay(choose, "睿信付");
        // The started intent is read straight from the application shadow so that its target class
        // and title extra can be checked.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RegisterPayOfVerificationCodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("开通睿信付", next.getStringExtra("title"));
        // Being sent to open the mode creates no buy record.
        assertTrue(backend.state.table("buyRecords").isEmpty());
    }

    @Test
    public void aUserNotRealNamedIsCheckedThenSetsThePayPasswordOnTheGatewayThenPays() {
        start("1402");
        ChoosePayTypeActivity choose = payAllFees();
        pay(choose, "新浪支付");
        // A user who is not real-named is first sent to the real-name form.
        Activity realName = AppHost.follow();
        assertTrue(realName instanceof RegisterToSinaActivity);
        AppHost.type(realName, R.id.et_name, "钱多多");
        AppHost.type(realName, R.id.et_id, "110101199202023456");
        realName.findViewById(R.id.btn_finish).performClick();
        AppHost.waitUntil(realName::isFinishing);
        // Handing the finished form's result back makes the chooser go on to open the gateway page
        // for setting the password.
        AppHost.returnResult(realName, choose);

        SinaWebViewActivity gateway = (SinaWebViewActivity) AppHost.follow();
        assertEquals("设置支付密码", gateway.getIntent().getStringExtra("title"));
        String url = gateway.getIntent().getStringExtra("url");
        // Fetches the gateway form from the page's URL; it must carry the second password field.
        String form = Gateway.post(url, "cusId=1402");
        assertTrue(form.contains("name=\"payPassword2\""));
        // Saving the password answers with a page that calls client.finish through the JavaScript
        // bridge the gateway activity registers.
        assertTrue(Gateway.post("https://www.paygate.example/interface/customer/savePayPassword",
                "cusId=1402&payPassword=246810&payPassword2=246810").contains("javascript:client.finish()"));
        ((SinaWebViewActivity.JsOperation) shadowOf(gateway.webView).getJavascriptInterface("client")).finish();
        AppHost.returnResult(gateway, choose);
        // The app refreshes the user after the result. Waiting for NORMAL shows the refresh
        // arrived, and the user must still be logged in afterwards.
        AppHost.waitUntil(() -> "NORMAL".equals(MainApplication.getInstance().getUser_2().getCusState()));
        assertTrue("still logged in", MainApplication.getInstance().getUser_2().isLogin());
        assertEquals("246810", backend.state.find("users", "cusId", "1402").get("payPassword"));

        // With a real name and a password set, the same mode now opens the cashier page at the
        // order-pay URL.
        pay(choose, "新浪支付");
        Activity cashier = AppHost.follow();
        assertTrue(cashier instanceof WebViewActivity);
        assertEquals("https://www.paygate.example/outer/outerOrderPay", cashier.getIntent().getStringExtra("url"));
    }

    @Test
    public void backingOutOfAFeeBillReleasesItAndAReleasedBillOffersNoMode() {
        start("1401");
        ChoosePayTypeActivity choose = payAllFees();
        String payRecordId = choose.getIntent().getStringExtra("payRecordId");
        // Backing out finishes the chooser and asks the backend to release the pay record. The
        // wait is needed because the release arrives asynchronously.
        choose.onBackPressed();
        assertTrue(choose.isFinishing());
        AppHost.waitUntil(() -> "RELEASED".equals(backend.state.find("payRecords", "payRecordId", payRecordId).get("state")));

        // Reopening the chooser with the released id makes loading the modes fail with the busy
        // toast.
        Intent again = new Intent(main, ChoosePayTypeActivity.class);
        again.putExtra("payRecordId", payRecordId);
        again.putExtra("payType", "FEE");
        Activity stale = AppHost.start(again);
        waitForToast("服务器繁忙，请稍后重试");
        // Reset so that the next assertion sees only the toast raised by the confirm press.
        ShadowToast.reset();
        stale.findViewById(R.id.btn_confirm_pay).performClick();
        assertEquals("服务器繁忙，请稍后重试", ShadowToast.getTextOfLatestToast());
        // With no mode loaded, confirm repeats the busy toast and leaves the latest dialog hidden.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theGatewayLeavesAShopOrderUnpaidAndTheResultSaysSo() {
        start("1401");
        ChoosePayTypeActivity choose = payShopOrder();
        assertEquals("¥36.8", ((TextView) choose.findViewById(R.id.tv_price)).getText().toString());
        // Shop orders offer cash on delivery among the mode rows.
        assertTrue(AppHost.rows((ListView) choose.findViewById(R.id.lv_pay_type)).contains("货到付款"));
        pay(choose, "新浪支付");
        Activity cashier = AppHost.follow();
        // The cashier's top-left button leaves the page without paying.
        cashier.findViewById(R.id.left_top_button).performClick();
        AppHost.returnResult(cashier, choose);

        // Three order-state polls five seconds apart, all unpaid, then the result.
        Activity result = null;
        // A follow that finds nothing started throws AssertionError, which is caught here as one
        // more poll. After three tries, result is still null and the assert below fails.
        for (int wait = 0; wait < 3 && result == null; wait++) {
            try {
                result = AppHost.follow();
            } catch (AssertionError stillPolling) {
                // polled again
            }
        }
        assertTrue(result instanceof PayResultActivity);
        // Copied into a variable that is never reassigned, because the lambda cannot capture
        // result, which is assigned inside the loop.
        Activity shown = result;
        AppHost.waitUntil(() -> AppHost.texts(shown).contains("支付失败"));
        // The result screen shows the amount with two decimals, ¥36.80, where the chooser showed
        // ¥36.8.
        assertTrue(AppHost.texts(result).contains("¥36.80"));
        assertTrue(AppHost.texts(result).contains("阳光便利店"));
        assertTrue(AppHost.texts(result).contains("14301"));
    }

    @Test
    public void cashOnDeliveryPlacesTheOrderWithoutBilling() {
        start("1401");
        ChoosePayTypeActivity choose = payShopOrder();
        // Cash on delivery goes straight to PayResult2Activity with no cashier page.
        pay(choose, "货到付款");
        Activity placed = AppHost.follow();
        assertTrue(placed instanceof PayResult2Activity);
        AppHost.waitUntil(() -> AppHost.texts(placed).contains("下单成功"));
        assertTrue(AppHost.texts(placed).contains("¥36.80"));
        assertTrue(AppHost.texts(placed).contains("货到付款"));
        // The buy record is stored with payState DELIVERY rather than as paid.
        assertEquals("DELIVERY", backend.state.table("buyRecords").get(0).get("payState"));
    }
}
