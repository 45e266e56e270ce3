/*
 * Robolectric tests that seed a Backend, sign a customer in through AppHost, boot the app and open
 * the personal-centre tab of the main activity. From there they walk through about and log-out,
 * settings log-out, feedback, real-name verification and the security centre's rows. Each test
 * checks what is on screen, such as texts, visibility, toasts and dialogs, and also what is stored
 * afterwards in the backend's tables, the application's user and shared preferences.
 */
package com.solnerix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.midalor.app.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backend.Backend;
import util.SharedPreferencesUtil;

/** Jobs: about and log out, settings, feedback, real-name check and the security centre's rows. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private Backend backend;
    private Activity main;

    /**
     * Every test calls this first. The customer is signed in on the backend before the app boots,
     * and the main activity is taken from AppHost.follow.
     */
    private void openPersonalCentre(String cusId) {
        backend = AppHost.backend();
        AppHost.signedIn(backend, cusId);
        AppHost.boot();
        main = AppHost.follow();
        main.findViewById(R.id.main_tab_personalcenter).performClick();
    }

    @Test
    public void aboutShowsTheVersionAndLogsOutBackToTheHomeTab() {
        openPersonalCentre("1");
        main.findViewById(R.id.aboutUsRL).performClick();
        Activity about = AppHost.follow();
        assertTrue(AppHost.texts(about).contains("智慧家园1.3.0"));

        about.findViewById(R.id.exitLoginRL).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(confirm).contains("是否退出登录？"));
        AppHost.textView(confirm, "确定").performClick();
        // Once the confirmation is accepted the about screen finishes. The checks then confirm the
        // user is logged out, the stored door-lock list is empty and the backend's login token is
        // removed.
        AppHost.waitUntil(about::isFinishing);
        assertFalse(MainApplication.getInstance().getUser_2().isLogin());
        assertEquals("", SharedPreferencesUtil.getData(about, "doorLockList", ""));
        assertNull(backend.state.find("users", "cusId", "1").get("loginToken"));

        // After the result goes back to main, the home list must be showing.
        AppHost.returnResult(about, main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.lv_main).getVisibility());
        assertTrue(main.findViewById(R.id.lv_main).isShown());
    }

    @Test
    public void settingsLogOutClearsTheUserAndMainShowsTheHomeTab() {
        openPersonalCentre("1");
        Activity settings = AppHost.start(new Intent(main, SettingActivity.class));
        settings.findViewById(R.id.exit_accountRL).performClick();
        // Logging out from settings lands back on the same main activity instance.
        assertTrue(AppHost.follow() == main);
        assertFalse(MainApplication.getInstance().getUser_2().isLogin());
        assertEquals("", SharedPreferencesUtil.getData(main, "loginToken", ""));
        assertTrue(main.findViewById(R.id.lv_main).isShown());
    }

    @Test
    public void feedbackIsSentAboutACommunityAndAnEmptyOneIsRefused() {
        openPersonalCentre("1");
        main.findViewById(R.id.aboutUsRL).performClick();
        Activity about = AppHost.follow();
        about.findViewById(R.id.FeedbackRL).performClick();
        Activity feedback = AppHost.follow();

        feedback.findViewById(R.id.adaviceBack_BTN).performClick();
        // Submitting with no description is refused with a toast, even before a house is chosen.
        assertEquals("请填写意见类容！", ShadowToast.getTextOfLatestToast());

        feedback.findViewById(R.id.select_house_layoutadvice).performClick();
        ListView houses = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.item_listview);
        // Row index 2 of the house-picker dialog is the one picked below.
        assertEquals("富力公馆2期", AppHost.rows(houses).get(2));
        // Clicks position 2 with id 2, passing a row view built fresh from the adapter.
        houses.performItemClick(houses.getAdapter().getView(2, null, houses), 2, 2);
        assertTrue(AppHost.texts(feedback).contains("富力公馆2期"));

        ((EditText) feedback.findViewById(R.id.adaviceback_describe_edt)).setText("电梯经常停运");
        feedback.findViewById(R.id.adaviceBack_BTN).performClick();
        AppHost.waitUntil(feedback::isFinishing);
        // The first stored feedback must carry the typed description and the customer id of the
        // signed-in user.
        Map<String, Object> sent = backend.state.table("feedbacks").get(0);
        assertEquals("电梯经常停运", sent.get("feedbackDiscription"));
        assertEquals("1", sent.get("cusId"));
    }

    @Test
    public void realNameCheckIsSavedAndTheSecurityCentreRowsFollowTheUsersState() {
        openPersonalCentre("2");
        main.findViewById(R.id.safe_center).performClick();
        Activity safe = AppHost.follow();
        AppHost.waitUntil(() -> AppHost.texts(safe).contains("实名认证"));
        // Customer 2 has not done the real-name check, so both pay-password rows are hidden.
        assertFalse(safe.findViewById(R.id.rl_set_pay_pwd).isShown());
        assertFalse(safe.findViewById(R.id.rl_update_pay_pwd).isShown());

        safe.findViewById(R.id.rl_register_sina).performClick();
        Activity realName = AppHost.follow();
        View finish = realName.findViewById(R.id.btn_finish);
        ((EditText) realName.findViewById(R.id.et_name)).setText("王新人");
        ((EditText) realName.findViewById(R.id.et_id)).setText("11010119900101123");
        // This id number has 17 digits and leaves finish disabled; the 18-character one below
        // enables it.
        assertFalse(finish.isEnabled());
        ((EditText) realName.findViewById(R.id.et_id)).setText("110101199001011235");
        assertTrue(finish.isEnabled());
        finish.performClick();
        AppHost.waitUntil(realName::isFinishing);
        // After verification the backend stores the state NOT_SET_PAY_PASSWORD for this customer.
        assertEquals("NOT_SET_PAY_PASSWORD", backend.state.find("users", "cusId", "2").get("cusState"));

        AppHost.returnResult(realName, safe);
        // Once the result reaches the security centre, the set-pay-password row appears, the
        // real-name row disappears and the application's user carries the new state.
        AppHost.waitUntil(() -> safe.findViewById(R.id.rl_set_pay_pwd).isShown());
        assertFalse(safe.findViewById(R.id.rl_register_sina).isShown());
        assertEquals("NOT_SET_PAY_PASSWORD", MainApplication.getInstance().getUser_2().getCusState());
    }

    @Test
    public void securityCentreOfAUserWithEverythingSetOffersTheChanges() {
        // Customer 1 is the fully set-up user, so only the change rows are shown.
        openPersonalCentre("1");
        main.findViewById(R.id.safe_center).performClick();
        Activity safe = AppHost.follow();
        assertTrue(safe.findViewById(R.id.rl_update_login_pwd).isShown());
        assertTrue(safe.findViewById(R.id.rl_update_pay_pwd).isShown());
        assertFalse(safe.findViewById(R.id.rl_set_pay_pwd).isShown());
        assertFalse(safe.findViewById(R.id.rl_register_sina).isShown());
    }
}
