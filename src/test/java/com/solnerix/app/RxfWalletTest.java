/*
 * Covers opening RXF and using its wallet. boot signs a user in, opens the personal centre and
 * waits for the name; tests then move through screens with AppHost.follow and pass results back
 * with returnResult. The first test opens RXF using an SMS code and a six-digit pay password, then
 * checks the wallet's limit. The second opens the wallet from a home card, pages through the
 * repayment records and changes the pay password. The third drives the pay-password popup directly
 * through RXFUtil. Each step is checked against the SMS codes and pay passwords held in backend
 * state.
 */
package com.solnerix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.InputType;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.midalor.app.MainApplication;
import com.midalor.pay.RXFUtil;

import handmark.pulltorefresh.library.PullToRefreshListView;
import widget.stickylistheaders.StickyListHeadersListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import backend.Backend;

/** Jobs: opening RXF from the personal centre, and the wallet with its "more" screens. */
@RunWith(RobolectricTestRunner.class)
public class RxfWalletTest {

    private Backend backend;
    private Activity main;

    private void boot(String cusId, String name) {
        backend = AppHost.backend();
        AppHost.signedIn(backend, cusId);
        AppHost.boot();
        main = AppHost.follow();
        main.findViewById(R.id.main_tab_personalcenter).performClick();
        final TextView shown = (TextView) main.findViewById(R.id.peraonalNameTV);
        // The name shows once the user has loaded, which marks the personal centre as ready.
        AppHost.waitUntil(() -> name.equals(shown.getText().toString()));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aUserWithoutRxfOpensItWithAnSmsCodeAndAPayPassword() throws Exception {
        boot("1502", "钱开通");
        main.findViewById(R.id.rl_rxf).performClick();
        Activity wallet = AppHost.follow();
        // The tap opens the wallet, which at once opens the offer screen, so two follows are
        // needed, in that order.
        Activity offer = AppHost.follow();
        assertTrue(offer instanceof OpenRXFDialogActivity);
        TextView agreements = (TextView) offer.findViewById(R.id.tv_agreement_1);
        AppHost.waitUntil(() -> agreements.getText().toString().equals("《睿信付服务协议》、《个人信息授权书》"));
        // The agreement label holds two clickable spans; links[1] is the second agreement.
        ClickableSpan[] links = ((Spanned) agreements.getText()).getSpans(0, agreements.length(), ClickableSpan.class);
        links[1].onClick(agreements);
        Activity agreement = AppHost.follow();
        String url = shadowOf((WebView) agreement.findViewById(R.id.web_view)).getLastLoadedUrl();
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("授权睿信付查询"));
        }

        offer.findViewById(R.id.btn_open_pay).performClick();
        Activity code = AppHost.follow();
        // The phone is masked, keeping its first three and last four digits.
        assertEquals("138****1502", text(code, R.id.tv_phone));
        code.findViewById(R.id.btn_sms_code).performClick();
        AppHost.waitUntil(() -> backend.state.smsCodes.containsKey("13800001502"));
        AppHost.type(code, R.id.et_vailcode, "000000");
        code.findViewById(R.id.btn_next).performClick();
        // A wrong code is refused with a toast, and the screen stays open for another try.
        AppHost.waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        AppHost.type(code, R.id.et_vailcode, backend.state.smsCodes.get("13800001502"));
        code.findViewById(R.id.btn_next).performClick();
        Activity password = AppHost.follow();
        assertEquals("通过验证，请设置支付密码", text(password, R.id.tv_des));

        EditText field = (EditText) password.findViewById(R.id.et_pay_pwd);
        AppHost.type(password, R.id.et_pay_pwd, "13579");
        password.findViewById(R.id.btn_finish).performClick();
        // Five digits are refused on the form, because six are required.
        assertEquals("支付密码不足6位", ShadowToast.getTextOfLatestToast());
        AppHost.type(password, R.id.et_pay_pwd, "135790");
        CheckBox show = (CheckBox) password.findViewById(R.id.cb_is_show_pwd);
        show.performClick();
        // Masking with TYPE_MASK_VARIATION keeps only the variation bits, so the check holds
        // whatever class flag the field carries.
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, field.getInputType() & InputType.TYPE_MASK_VARIATION);
        show.performClick();
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, field.getInputType() & InputType.TYPE_MASK_VARIATION);
        password.findViewById(R.id.btn_finish).performClick();
        AppHost.waitUntil(password::isFinishing);
        assertEquals("睿信付开通成功", ShadowToast.getTextOfLatestToast());
        assertEquals("135790", backend.state.find("users", "cusId", "1502").get("payPassword"));
        // After the server confirms, the app's user object is updated to show RXF as open.
        AppHost.waitUntil(() -> "YES".equals(MainApplication.getInstance().getUser_2().getIsOpenRxf()));

        AppHost.returnResult(password, code);
        AppHost.returnResult(code, offer);
        // Results go back down the chain in the reverse order from how the screens were opened.
        AppHost.returnResult(offer, wallet);
        assertFalse(wallet.isFinishing());
        AppHost.waitUntil(() -> "2000.00".equals(text(wallet, R.id.tv_total_money)));
        // Advancing the main looper by 600 ms runs work posted with a delay before the usable
        // amount is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("2000.00", text(wallet, R.id.tv_useable));
    }

    @Test
    public void theHomeRxfCardOpensTheWalletWhoseMoreScreenListsRepaymentsAndChangesThePayPassword() {
        backend = AppHost.backend();
        AppHost.signedIn(backend, "1501");
        AppHost.boot();
        main = AppHost.follow();
        ListView events = ((PullToRefreshListView) main.findViewById(R.id.lv_main)).getRefreshableView();
        AppHost.waitUntil(() -> AppHost.rows(events).contains("有账单已逾期，请尽快还款"));
        assertTrue(AppHost.rows(events).contains("¥300.00"));
        // Scans the rows for the overdue card. The loop has no bound and relies on the wait above
        // having shown that row.
        for (int i = 0; ; i++) {
            View row = events.getAdapter().getView(i, null, events);
            if (AppHost.find(row, "有账单已逾期，请尽快还款") != null) {
                row.findViewById(R.id.ll_item).performClick();
                break;
            }
        }
        Activity wallet = AppHost.follow();
        AppHost.waitUntil(() -> "5000.00".equals(text(wallet, R.id.tv_total_money)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The figures agree: a limit of 5000.00 minus 650.50 owed in all leaves 4349.50 usable.
        assertEquals("4349.50", text(wallet, R.id.tv_useable));
        assertEquals("500.50", text(wallet, R.id.tv_lastest_money));
        assertEquals("650.50", text(wallet, R.id.tv_all_money));
        assertTrue(wallet.findViewById(R.id.tv_lastest_overdue).isShown());

        wallet.findViewById(R.id.tv_more).performClick();
        Activity more = AppHost.follow();
        more.findViewById(R.id.rl_return_money_recorder).performClick();
        Activity records = AppHost.follow();
        // The sticky-header list wraps a plain ListView as its first child, and that child holds
        // the rows.
        ListView list = (ListView) ((StickyListHeadersListView) records.findViewById(R.id.lv_repayment_recorder)).getChildAt(0);
        AppHost.waitUntil(() -> list.getAdapter().getCount() > 1);
        List<String> shown = AppHost.rows(list);
        assertEquals("2026年11月", shown.get(0));
        // Month headers and amounts share the rows: row 0 is a header and row 1 is an amount.
        assertEquals("100.00", shown.get(1));
        assertTrue(shown.contains("2026年10月"));
        // The second page (the last five) comes once the end of the first is shown.
        list.setSelection(list.getAdapter().getCount() - 1);
        // Selecting the last row triggers the next page, after which the count reaches 26.
        AppHost.waitUntil(() -> list.getAdapter().getCount() == 26);
        assertTrue(AppHost.rows(list).contains("124.00"));

        more.findViewById(R.id.rl_modify_pay_pwd).performClick();
        Activity code = AppHost.follow();
        assertEquals("修改密码", text(code, R.id.tv_title));
        code.findViewById(R.id.btn_sms_code).performClick();
        AppHost.waitUntil(() -> backend.state.smsCodes.containsKey("13800001501"));
        AppHost.type(code, R.id.et_vailcode, backend.state.smsCodes.get("13800001501"));
        code.findViewById(R.id.btn_next).performClick();
        Activity password = AppHost.follow();
        assertEquals("通过验证，请修改支付密码", text(password, R.id.tv_des));
        AppHost.type(password, R.id.et_pay_pwd, "864209");
        password.findViewById(R.id.btn_finish).performClick();
        AppHost.waitUntil(password::isFinishing);
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
        assertEquals("864209", backend.state.find("users", "cusId", "1501").get("payPassword"));
    }

    @Test
    public void thePayPasswordPopupSendsAForgottenPasswordToItsChange() {
        backend = AppHost.backend();
        AppHost.signedIn(backend, "1501");
        AppHost.boot();
        main = AppHost.follow();
        Intent intent = new Intent(main, ChoosePayTypeActivity.class);
        intent.putExtra("payRecordId", "15902");
        Activity choose = AppHost.start(intent);
        // What ChoosePayTypeActivity does with the server's answer for pay.ruixf (area 14 serves it).
        Map<String, String> values = new HashMap<>();
        values.put("payRecordId", "15902");
        // toPay is called with the payRecordId the screen was started with, and it shows the
        // pay-password popup.
        RXFUtil.toPay(choose, "15901", choose.findViewById(R.id.rl_main), values);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        AppHost.find(popup.getContentView(), "1").performClick();
        AppHost.find(popup.getContentView(), "忘记密码？").performClick();
        // Tapping the forgotten-password link closes the popup and opens the change screen for the
        // signed-in user's phone.
        assertFalse(popup.isShowing());
        Activity code = AppHost.follow();
        assertEquals("修改密码", text(code, R.id.tv_title));
        assertEquals("138****1501", text(code, R.id.tv_phone));
    }
}
