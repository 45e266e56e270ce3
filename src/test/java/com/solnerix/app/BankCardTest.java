package com.solnerix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import backend.Backend;

/** Jobs: adding a bank card with an SMS code, unbinding it, and the older one-form binding. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BankCardTest.Places.class)
public class BankCardTest {

    /** The device's geocoder: the province and city of a place near Shenzhen or Beijing. */
    @Implements(Geocoder.class)
    public static class Places {
        /**
         * Answering true lets code that checks for a geocoder before asking go on to call
         * getFromLocation.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        /**
         * A point counts as one of the two places when it lies less than one degree from that
         * centre on both axes. The fix simulated below, 22.54 and 114.06, gives the Shenzhen
         * address. A point such as 30 and 120 is outside both centres and gets an empty list, the
         * same answer a geocoder gives when it finds nothing.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            if (Math.abs(latitude - 22.54) < 1 && Math.abs(longitude - 114.06) < 1) {
                address.setAdminArea("广东省");
                address.setLocality("深圳市");
            } else if (Math.abs(latitude - 39.9) < 1 && Math.abs(longitude - 116.4) < 1) {
                address.setAdminArea("北京市");
                address.setLocality("北京市");
            } else {
                return Collections.emptyList();
            }
            return Collections.singletonList(address);
        }
    }

    private Backend backend;

    private Activity cardList(String cusId) {
        backend = AppHost.backend();
        AppHost.signedIn(backend, cusId);
        AppHost.boot();
        Activity main = AppHost.follow();
        return AppHost.start(new Intent(main, BindCardListActivity.class));
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the
     * screen has no view with that id.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aCardIsAddedWithItsBankAndPlaceAndAnSmsCode() {
        Activity list = cardList("1502");
        // User 1502 starts with no card, so once the list has loaded, only the add row shows.
        AppHost.waitUntil(() -> list.findViewById(R.id.rl_add_bank_card).isShown());
        assertFalse(list.findViewById(R.id.rl_bank).isShown());
        list.findViewById(R.id.rl_add_bank_card).performClick();
        Activity form = AppHost.follow();
        assertEquals("钱开通", text(form, R.id.tv_cusname));
        assertFalse(form.findViewById(R.id.btn_next).isEnabled());

        form.findViewById(R.id.rl_bank).performClick();
        Activity banks = AppHost.follow();
        ListView bankRows = (ListView) banks.findViewById(R.id.lv_choose);
        AppHost.waitUntil(() -> AppHost.rows(bankRows).size() == 5);
        assertEquals("招商银行", AppHost.rows(bankRows).get(4));
        // Position 4 is the fifth row, the bank asserted just above; returnResult then delivers
        // the picker's result to the form before the form resumes.
        bankRows.performItemClick(null, 4, 4);
        AppHost.returnResult(banks, form);
        assertEquals("招商银行", text(form, R.id.et_bank_name));

        // The permission and the network provider are set before the province screen opens, so the
        // screen can ask for location updates; the simulated fix then passes through the Places
        // shadow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        form.findViewById(R.id.rl_province).performClick();
        Activity provinces = AppHost.follow();
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(22.54);
        here.setLongitude(114.06);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
        AppHost.waitUntil(() -> "广东省深圳市".equals(text(provinces, R.id.provice_tv)));
        ListView places = (ListView) provinces.findViewById(R.id.provice_list);
        // The list is expected to show the province at index 2, and the city list that follows to
        // show the city at index 1.
        assertEquals("广东省", AppHost.rows(places).get(2));
        places.performItemClick(null, 2, 2);
        AppHost.returnResult(provinces, form);
        form.findViewById(R.id.rl_city).performClick();
        Activity cities = AppHost.follow();
        ListView cityRows = (ListView) cities.findViewById(R.id.provice_list);
        assertEquals("深圳市", AppHost.rows(cityRows).get(1));
        cityRows.performItemClick(null, 1, 1);
        AppHost.returnResult(cities, form);
        assertEquals("广东省", text(form, R.id.et_card_province));
        assertEquals("深圳市", text(form, R.id.et_card_city));

        AppHost.type(form, R.id.et_bank_card, "62258812");
        AppHost.type(form, R.id.et_phone_number, "1380000150");
        AppHost.type(form, R.id.et_open_card_address, "南山支行");
        // A ten-digit phone number keeps Next disabled; typing the eleven-digit number next
        // enables it.
        assertFalse(form.findViewById(R.id.btn_next).isEnabled());
        AppHost.type(form, R.id.et_phone_number, "13800001502");
        assertTrue(form.findViewById(R.id.btn_next).isEnabled());
        form.findViewById(R.id.btn_next).performClick();
        // An eight-digit card number is enough to enable Next, but the click brings the format
        // toast; the sixteen-digit number typed next goes on to the code screen.
        AppHost.waitUntil(() -> "银行卡号格式错误".equals(ShadowToast.getTextOfLatestToast()));
        AppHost.type(form, R.id.et_bank_card, "6225880000000128");
        form.findViewById(R.id.btn_next).performClick();
        Activity code = AppHost.follow();
        final String first = backend.state.smsCodes.get("13800001502");
        // A wrong code gives the error toast and leaves the code screen open.
        AppHost.type(code, R.id.et_code, "000000");
        code.findViewById(R.id.btn_confirm).performClick();
        AppHost.waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        code.findViewById(R.id.btn_sms_code).performClick();
        AppHost.waitUntil(() -> !first.equals(backend.state.smsCodes.get("13800001502")));
        AppHost.type(code, R.id.et_code, backend.state.smsCodes.get("13800001502"));
        code.findViewById(R.id.btn_confirm).performClick();
        AppHost.waitUntil(code::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());

        // The form finishes once the code screen's result arrives, so the form can in turn be
        // returned to the list, which reloads the card. The card number 6225880000000128 is shown
        // masked to its last four digits, 0128.
        AppHost.returnResult(code, form);
        assertTrue(form.isFinishing());
        AppHost.returnResult(form, list);
        AppHost.waitUntil(() -> list.findViewById(R.id.rl_bank).isShown());
        assertEquals("招商银行", text(list, R.id.tv_bank_name));
        assertEquals("**** **** **** 0128", text(list, R.id.tv_bank_card_no));
        assertFalse(list.findViewById(R.id.rl_add_bank_card).isShown());
        assertEquals("深圳市", backend.state.find("bankCards", "cusId", "1502").get("city"));
    }

    @Test
    public void theBoundCardIsUnboundWithAnSmsCode() {
        Activity list = cardList("1501");
        // User 1501 starts with a bound card, shown masked to its last four digits, 7890.
        AppHost.waitUntil(() -> "**** **** **** 7890".equals(text(list, R.id.tv_bank_card_no)));
        list.findViewById(R.id.rl_bank).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(confirm).contains("确定解绑银行卡？"));
        // AppHost.textView finds the dialog's confirm button by its visible text, since the test
        // has no id for it.
        AppHost.textView(confirm, "确定").performClick();
        Activity code = AppHost.follow();
        AppHost.type(code, R.id.et_code, "000000");
        code.findViewById(R.id.btn_confirm).performClick();
        AppHost.waitUntil(() -> "解绑失败".equals(ShadowToast.getTextOfLatestToast()));
        AppHost.type(code, R.id.et_code, backend.state.smsCodes.get("13800001501"));
        code.findViewById(R.id.btn_confirm).performClick();
        AppHost.waitUntil(code::isFinishing);
        assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());

        AppHost.returnResult(code, list);
        AppHost.waitUntil(() -> list.findViewById(R.id.rl_add_bank_card).isShown());
        assertFalse(list.findViewById(R.id.rl_bank).isShown());
        assertTrue(backend.state.where("bankCards", "cusId", "1501").isEmpty());
    }

    @Test
    public void theOneFormBindingBindsACardOfTheUsersOwnName() {
        backend = AppHost.backend();
        AppHost.signedIn(backend, "1502");
        AppHost.boot();
        Activity main = AppHost.follow();
        Activity form = AppHost.start(new Intent(main, BindingBankCardActivity.class));
        // Each of these checks happens on the device before any request is sent, so the toast is
        // read at once without waiting.
        form.findViewById(R.id.complete_BTN).performClick();
        assertEquals("请输入开发人姓名！", ShadowToast.getTextOfLatestToast());
        AppHost.type(form, R.id.name_edt, "钱开通");
        AppHost.type(form, R.id.bank_card_id_edt, "6013820000000456");
        AppHost.type(form, R.id.id_card_edt, "110101199001011234");
        AppHost.type(form, R.id.phone_num_edt, "13800001502");
        form.findViewById(R.id.complete_BTN).performClick();
        assertEquals("请选择开户行！", ShadowToast.getTextOfLatestToast());

        AppHost.waitUntil(() -> {
            form.findViewById(R.id.bank_layout).performClick();
            Dialog pick = ShadowDialog.getLatestDialog();
            if (AppHost.rows((ListView) pick.findViewById(R.id.item_listview)).contains("中国银行")) {
                return true;
            }
            pick.dismiss();
            return false;
        });
        ListView banks = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.item_listview);
        assertEquals("中国银行", AppHost.rows(banks).get(3));
        // Position 3 is the fourth row, the bank asserted just above.
        banks.performItemClick(null, 3, 3);
        assertEquals("中国银行", text(form, R.id.bank_tv));

        form.findViewById(R.id.complete_BTN).performClick();
        // The reply to the first ID card number is the toast requiring that the cardholder be the
        // verified user; after the second number is typed, the binding goes through.
        AppHost.waitUntil(() -> "持卡人须为实名认证的本人".equals(ShadowToast.getTextOfLatestToast()));
        AppHost.type(form, R.id.id_card_edt, "110101199203031538");
        form.findViewById(R.id.complete_BTN).performClick();
        AppHost.waitUntil(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        Map<String, Object> card = backend.state.find("bankCards", "cusId", "1502");
        assertEquals("中国银行", card.get("bankName"));
        assertEquals("6013820000000456", card.get("bankCardNo"));
    }

    @Test
    public void aBankNameTypedInsteadOfPickedIsRefused() {
        Activity list = cardList("1502");
        AppHost.waitUntil(() -> list.findViewById(R.id.rl_add_bank_card).isShown());
        list.findViewById(R.id.rl_add_bank_card).performClick();
        Activity form = AppHost.follow();
        // Text typed into the bank, province and city fields does not count as a choice: Next
        // gives the choose-bank toast at once, and the form stays open.
        AppHost.type(form, R.id.et_bank_name, "招商银行");
        AppHost.type(form, R.id.et_card_province, "广东省");
        AppHost.type(form, R.id.et_card_city, "深圳市");
        AppHost.type(form, R.id.et_bank_card, "6225880000000128");
        AppHost.type(form, R.id.et_phone_number, "13800001502");
        AppHost.type(form, R.id.et_open_card_address, "南山支行");
        form.findViewById(R.id.btn_next).performClick();
        assertEquals("请选择银行", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }
}
