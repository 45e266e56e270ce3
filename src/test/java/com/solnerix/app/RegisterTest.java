/*
 * Walks through registration using real screens against the in-process backend. openRegister marks
 * first boot as done, boots the app, opens the personal centre tab, which leads to login, and taps
 * the register link. One test fills the form using the SMS code the backend recorded, fetches the
 * agreement page, and checks both the stored user and the saved login token. The other test checks
 * the refusals for a phone that is already taken, for mismatched passwords and for an unticked
 * agreement.
 */
package com.solnerix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;

import Config.BasePathConstants;
import backend.Backend;
import util.SharedPreferencesUtil;

/** Job: register from the login screen and land on the registered page. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    private Backend backend;

    private Activity openRegister() {
        backend = AppHost.backend();
        // Setting FIRST_BOOT to false lets the first follow land on the main screen.
        SharedPreferencesUtil.saveData(RuntimeEnvironment.getApplication(), BasePathConstants.FIRST_BOOT, false);
        AppHost.boot();
        Activity main = AppHost.follow();
        // With no user signed in, the personal centre tab leads to the login screen, which follow
        // picks up.
        main.findViewById(R.id.main_tab_personalcenter).performClick();
        Activity login = AppHost.follow();
        AppHost.textView(login, "注册").performClick();
        Activity register = AppHost.follow();
        assertTrue(register instanceof RegisterActivity);
        return register;
    }

    @Test
    public void newUserRegistersWithAnSmsCodeAndLandsOnTheRegisteredPage() throws Exception {
        Activity register = openRegister();
        AppHost.type(register, R.id.enter_nickname, "新邻居");
        AppHost.type(register, R.id.enter_phone, "13900000009");
        register.findViewById(R.id.btn_sms_code).performClick();
        // The code only appears in the backend's smsCodes map, once the send request has been
        // handled.
        AppHost.waitUntil(() -> backend.state.smsCodes.containsKey("13900000009"));
        AppHost.type(register, R.id.enter_vailcode, backend.state.smsCodes.get("13900000009"));
        AppHost.type(register, R.id.enter_password_re, "abc123");
        AppHost.type(register, R.id.enter_password_again_re, "abc123");

        register.findViewById(R.id.registerTV).performClick();
        // The agreement screen holds a WebView. The shadow only records the URL, so the test
        // fetches the page itself to check its content.
        Activity agreement = AppHost.follow();
        String url = shadowOf((WebView) agreement.findViewById(R.id.web_view)).getLastLoadedUrl();
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("使用协议和隐私条款"));
        }

        ((CheckBox) register.findViewById(R.id.check_box_ment)).setChecked(true);
        // The box is ticked on the register screen, which the test still holds after the agreement
        // screen opened.
        register.findViewById(R.id.registerBTN).performClick();
        assertTrue(AppHost.follow() instanceof RegisterSuccssActivity);
        Map<String, Object> user = backend.state.find("users", "cusPhone", "13900000009");
        assertEquals("新邻居", user.get("cusLogName"));
        assertEquals("abc123", user.get("password"));
        // The token the server created for the new user must be the one saved locally.
        assertEquals(user.get("loginToken"), SharedPreferencesUtil.getData(register, "loginToken", ""));
    }

    @Test
    public void theFormAndTheServerRefuseWhatTheyShould() {
        Activity register = openRegister();
        AppHost.type(register, R.id.enter_phone, "13800000001");
        register.findViewById(R.id.btn_sms_code).performClick();
        // A phone that is already registered is refused before any code is sent, so smsCodes stays
        // empty.
        AppHost.waitUntil(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(backend.state.smsCodes.isEmpty());

        AppHost.type(register, R.id.enter_nickname, "新邻居");
        AppHost.type(register, R.id.enter_password_re, "abc123");
        AppHost.type(register, R.id.enter_password_again_re, "abc124");
        register.findViewById(R.id.registerBTN).performClick();
        // The toast is checked without waiting, so the mismatch is caught on the form itself.
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());

        AppHost.type(register, R.id.enter_password_again_re, "abc123");
        register.findViewById(R.id.registerBTN).performClick();
        assertEquals("请阅读并同意《使用协议和隐私条款》", ShadowToast.getTextOfLatestToast());
        // No screen may have started after either refusal.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
