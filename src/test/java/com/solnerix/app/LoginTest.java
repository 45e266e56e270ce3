/*
 * Exercises SMS-code login through the login screen against a scripted backend. It also covers the
 * dialog shown once the backend's login token no longer matches the one the app stored. openLogin
 * sets the shared backend and main fields, so it must run before typeCode, which reads issued
 * codes from backend.state. Results are checked in the application singleton, the stored
 * preferences and the screens that follow.
 */
package com.solnerix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.midalor.app.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import Config.BasePathConstants;
import backend.Backend;
import util.SharedPreferencesUtil;

/** Job: log in with phone number and SMS code; and a login that another device took over. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private Backend backend;
    private Activity main;

    /**
     * Stores FIRST_BOOT as false so that follow returns the main screen. With no user signed in,
     * the personal centre tab then opens login.
     */
    private Activity openLogin() {
        backend = AppHost.backend();
        SharedPreferencesUtil.saveData(RuntimeEnvironment.getApplication(), BasePathConstants.FIRST_BOOT, false);
        AppHost.boot();
        main = AppHost.follow();
        main.findViewById(R.id.main_tab_personalcenter).performClick();
        Activity login = AppHost.follow();
        assertTrue(login instanceof LoginActivity);
        return login;
    }

    /**
     * Requests a code for the phone, waits until the backend has issued one and types that exact
     * code, so no test has to guess it.
     */
    private void typeCode(Activity login, String phone) {
        ((EditText) login.findViewById(R.id.enter_account)).setText(phone);
        login.findViewById(R.id.tv_get_code).performClick();
        AppHost.waitUntil(() -> backend.state.smsCodes.containsKey(phone));
        ((EditText) login.findViewById(R.id.enter_password)).setText(backend.state.smsCodes.get(phone));
    }

    @Test
    public void boundUserLogsInAndTheUserLocksAndCommunitiesAreStored() {
        Activity login = openLogin();
        typeCode(login, "13800000001");
        login.findViewById(R.id.login_BTN).performClick();
        AppHost.waitUntil(login::isFinishing);

        MainApplication app = MainApplication.getInstance();
        Map<String, Object> user = backend.state.find("users", "cusPhone", "13800000001");
        assertTrue(app.getUser_2().isLogin());
        assertEquals("1", app.getUser_2().getCusId());
        // The token saved in preferences must be the same token the backend holds for this user.
        assertEquals(user.get("loginToken"), SharedPreferencesUtil.getData(login, "loginToken", ""));
        // User 1 has two bound houses, so two communities are stored.
        assertEquals(2, app.getCommunityList().size());
        assertTrue(((String) SharedPreferencesUtil.getData(login, "doorLockList", "")).contains("A4:C1:38:00:00:11"));

        // The finished login's result is handed to main, and only after that is the user's name
        // expected in the personal centre.
        AppHost.returnResult(login, main);
        main.findViewById(R.id.main_tab_personalcenter).performClick();
        final TextView name = (TextView) main.findViewById(R.id.peraonalNameTV);
        AppHost.waitUntil(() -> "李业主".equals(name.getText().toString()));
    }

    @Test
    public void userWithNoBoundHouseIsOfferedBinding() {
        Activity login = openLogin();
        typeCode(login, "13800000002");
        login.findViewById(R.id.login_BTN).performClick();
        // This phone's user has no bound house, so login opens the bind offer screen.
        Activity offer = AppHost.follow();
        assertTrue(offer instanceof RegisterSuccssActivity);
        assertTrue(AppHost.texts(offer).contains("登录成功，是否去绑定地址？"));
        assertTrue(MainApplication.getInstance().getUser_2().isLogin());
    }

    @Test
    public void wrongCodeShowsTheServersMessageAndAnEmptyPhoneIsRefused() {
        Activity login = openLogin();
        // With the phone field empty, the code request is refused on the screen and the backend
        // issues no code.
        login.findViewById(R.id.tv_get_code).performClick();
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.state.smsCodes.isEmpty());

        typeCode(login, "13800000001");
        ((EditText) login.findViewById(R.id.enter_password)).setText("000000".equals(backend.state.smsCodes.get("13800000001")) ? "111111" : "000000");
        // The typed code always differs from the issued one, so the server rejects it; the login
        // screen stays open and the user stays logged out.
        login.findViewById(R.id.login_BTN).performClick();
        AppHost.waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!login.isFinishing());
        assertTrue(!MainApplication.getInstance().getUser_2().isLogin());
    }

    @Test
    public void aLoginTakenOverByAnotherDeviceAsksToLogInAgain() {
        backend = AppHost.backend();
        AppHost.signedIn(backend, "1");
        AppHost.boot();
        main = AppHost.follow();
        main.findViewById(R.id.main_tab_personalcenter).performClick();
        // Replacing the backend's token makes the token stored on the device stale, without any UI
        // action.
        backend.state.find("users", "cusId", "1").put("loginToken", "another-device");

        // After main is left and resumed, the token mismatch is expected to show up as a dialog.
        AppHost.leaveAndReturn(main);
        AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(dialog).contains("您的账号已在其他设备登录，请重新登录"));
        // The dialog's confirm button leads to the login screen.
        dialog.findViewById(R.id.btn_sure).performClick();
        assertTrue(AppHost.follow() instanceof LoginActivity);
    }
}
