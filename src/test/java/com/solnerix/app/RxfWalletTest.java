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

import com.midalor.app.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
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
        Activity offer = AppHost.follow();
        assertTrue(offer instanceof OpenRXFDialogActivity);
        TextView agreements = (TextView) offer.findViewById(R.id.tv_agreement_1);
        AppHost.waitUntil(() -> agreements.getText().toString().equals("《睿信付服务协议》、《个人信息授权书》"));
        ClickableSpan[] links = ((Spanned) agreements.getText()).getSpans(0, agreements.length(), ClickableSpan.class);
        links[1].onClick(agreements);
        Activity agreement = AppHost.follow();
        String url = shadowOf((WebView) agreement.findViewById(R.id.web_view)).getLastLoadedUrl();
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("授权睿信付查询"));
        }

        offer.findViewById(R.id.btn_open_pay).performClick();
        Activity code = AppHost.follow();
        assertEquals("138****1502", text(code, R.id.tv_phone));
        code.findViewById(R.id.btn_sms_code).performClick();
        AppHost.waitUntil(() -> backend.state.smsCodes.containsKey("13800001502"));
        AppHost.type(code, R.id.et_vailcode, "000000");
        code.findViewById(R.id.btn_next).performClick();
        AppHost.waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        AppHost.type(code, R.id.et_vailcode, backend.state.smsCodes.get("13800001502"));
        code.findViewById(R.id.btn_next).performClick();
        Activity password = AppHost.follow();
        assertEquals("通过验证，请设置支付密码", text(password, R.id.tv_des));

        EditText field = (EditText) password.findViewById(R.id.et_pay_pwd);
        AppHost.type(password, R.id.et_pay_pwd, "13579");
        password.findViewById(R.id.btn_finish).performClick();
        assertEquals("支付密码不足6位", ShadowToast.getTextOfLatestToast());
        AppHost.type(password, R.id.et_pay_pwd, "135790");
        CheckBox show = (CheckBox) password.findViewById(R.id.cb_is_show_pwd);
        show.performClick();
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, field.getInputType() & InputType.TYPE_MASK_VARIATION);
        show.performClick();
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, field.getInputType() & InputType.TYPE_MASK_VARIATION);
        password.findViewById(R.id.btn_finish).performClick();
        AppHost.waitUntil(password::isFinishing);
        assertEquals("睿信付开通成功", ShadowToast.getTextOfLatestToast());
        assertEquals("135790", backend.state.find("rxfAccounts", "cusId", "1502").get("passwd"));
        AppHost.waitUntil(() -> "YES".equals(MainApplication.getInstance().getUser_2().getIsOpenRxf()));

        AppHost.returnResult(password, code);
        AppHost.returnResult(code, offer);
        AppHost.returnResult(offer, wallet);
        assertFalse(wallet.isFinishing());
        AppHost.waitUntil(() -> "2000.00".equals(text(wallet, R.id.tv_total_money)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("2000.00", text(wallet, R.id.tv_useable));
    }
}
