/*
 * Walks three password paths against a seeded Backend: a reset from the login screen's
 * forgotten-password link, a change from the security centre, and a change from settings. Each
 * test reads the SMS code the backend stored for the phone, types it with the new password where
 * the form asks, and then checks the users table. The tap helper first asserts that the button is
 * enabled. A form that keeps its confirm button disabled therefore fails the test instead of
 * getting a click no user could make.
 */
package com.solnerix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import Config.BasePathConstants;
import backend.Backend;
import util.SharedPreferencesUtil;

/** Job: reset a forgotten password; change the login password from the security centre and settings. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    /**
     * Each test sets this afresh, and the lambdas passed to waitUntil read it.
     */
    private Backend backend;

    /** A user taps the button only while it is enabled. */
    private static void tap(Activity a, int id) {
        View button = a.findViewById(id);
        assertTrue("button enabled", button.isEnabled());
        button.performClick();
    }

    @Test
    public void forgottenPasswordIsResetWithAnSmsCode() {
        backend = AppHost.backend();
        SharedPreferencesUtil.saveData(RuntimeEnvironment.getApplication(), BasePathConstants.FIRST_BOOT, false);
        AppHost.boot();
        Activity main = AppHost.follow();
        // No one is signed in here, so the personal-centre tab leads to the login screen that
        // follow returns.
        main.findViewById(R.id.main_tab_personalcenter).performClick();
        Activity login = AppHost.follow();
        AppHost.textView(login, "忘记密码").performClick();
        Activity forget = AppHost.follow();
        assertTrue(forget instanceof ForgetPassWordActivity);

        AppHost.type(forget, R.id.enter_phoneNumET, "13800000002");
        forget.findViewById(R.id.forget_takeCodeBTN).performClick();
        // The backend keeps each sent SMS code under its phone number. The key appearing means the
        // request went out, and its value is what the user would read.
        AppHost.waitUntil(() -> backend.state.smsCodes.containsKey("13800000002"));
        AppHost.type(forget, R.id.smsCodeET, backend.state.smsCodes.get("13800000002"));
        AppHost.type(forget, R.id.enter_newPassWordET, "newpass1");
        AppHost.type(forget, R.id.enter_rePassWordET, "newpass1");
        tap(forget, R.id.login_complteBTN);
        // Success is shown by the form finishing; only after that is the stored password compared.
        AppHost.waitUntil(forget::isFinishing);
        assertEquals("newpass1", backend.state.find("users", "cusPhone", "13800000002").get("password"));
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void securityCentreChangesTheLoginPasswordWithAnSmsCode() {
        backend = AppHost.backend();
        AppHost.signedIn(backend, "1");
        AppHost.boot();
        Activity main = AppHost.follow();
        main.findViewById(R.id.main_tab_personalcenter).performClick();
        main.findViewById(R.id.safe_center).performClick();
        Activity safe = AppHost.follow();
        safe.findViewById(R.id.rl_update_login_pwd).performClick();
        Activity change = AppHost.follow();
        assertTrue(change instanceof UpdateLoginPwdActivity);

        change.findViewById(R.id.btn_sms_code).performClick();
        // No phone is typed on this form; the code goes to the signed-in user's number,
        // 13800000001.
        AppHost.waitUntil(() -> backend.state.smsCodes.containsKey("13800000001"));
        AppHost.type(change, R.id.enter_vailcode, backend.state.smsCodes.get("13800000001"));
        AppHost.type(change, R.id.enter_password_re, "secret99");
        AppHost.type(change, R.id.enter_password_again_re, "secret98");
        // The mismatch is refused with a toast, and the screen stays open for a second try with
        // matching input.
        tap(change, R.id.sureBTN);
        assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
        AppHost.type(change, R.id.enter_password_again_re, "secret99");
        tap(change, R.id.sureBTN);
        // Here success is read from the toast, not from the screen finishing.
        AppHost.waitUntil(() -> "修改密码成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("secret99", backend.state.find("users", "cusId", "1").get("password"));
    }

    @Test
    public void settingsChangeThePasswordOfTheLoggedInUser() {
        backend = AppHost.backend();
        AppHost.signedIn(backend, "1");
        AppHost.boot();
        Activity main = AppHost.follow();
        Activity settings = AppHost.start(new Intent(main, SettingActivity.class));
        settings.findViewById(R.id.change_PasswordRL).performClick();
        Activity change = AppHost.follow();
        // Opened from settings, the change form hides its SMS-code row. Only the phone and the new
        // password, typed twice, are entered.
        assertEquals(View.GONE, change.findViewById(R.id.sms_code_layout).getVisibility());
        AppHost.type(change, R.id.enter_phoneNumET, "13800000001");
        AppHost.type(change, R.id.enter_newPassWordET, "changed1");
        AppHost.type(change, R.id.enter_rePassWordET, "changed1");
        tap(change, R.id.login_complteBTN);
        AppHost.waitUntil(change::isFinishing);
        assertEquals("changed1", backend.state.find("users", "cusId", "1").get("password"));
    }
}
