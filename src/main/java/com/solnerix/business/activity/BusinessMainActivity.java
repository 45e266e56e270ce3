/*
 * Shows a screen of buttons that each post one request to a Config endpoint with fixed ids and,
 * for most, a login-token header, then display the raw reply in a dialog. onClick chooses the
 * endpoint by view id, both net overloads send through OkHttpUtils, and the JsonCallback success
 * handler passes the reply text to showResult, which reuses one AlertDialog. A calendar button
 * opens a date and time picker fragment that reports its outcome in a toast.
 */
package com.solnerix.business.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;
import com.borax12.materialdaterangepicker.date.DatePickerDialog;
import com.borax12.materialdaterangepicker.time.RadialPickerLayout;
import com.borax12.materialdaterangepicker.time.TimePickerDialog;
import com.solnerix.business.Config;
import com.solnerix.business.R;
import com.solnerix.business.util.JsonCallback;
import com.solnerix.business.util.ParamsBuilder;
import com.solnerix.business.util.SublimePickerFragment;
import com.midalor.util.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.util.Map;

public class BusinessMainActivity extends AppCompatActivity implements View.OnClickListener, TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener {

    /**
     * Created on the first reply and kept, so each later reply replaces the message in the same
     * dialog.
     */
    AlertDialog dialog;
    /**
     * These values are sent unchanged as form fields or headers; cusId_N and header_N are used
     * only by the two purchase requests.
     */
    private String cusId = "eaef474f1ddb4f0880ca0a7d4f4b6894";
    private String header = "LOGIN_TOKEN_PLACEHOLDER";
    private String communityId = "cb7aa8be33654b4592609fd63ff7e8e2";
    private String storeId = "1f76a81a01514c96b80c04c0c67309ce";
    private String storeServeId_STANDARD = "1d371b11b9724e16b30b7dfa7b8aaede";
    private String storeServeId_FLEXIBLE = "5e83963ab49a4112b57d12e0a1511662";
    /**
     * Used only by the order-info request.
     */
    private String payRecordId = "201707051637210001";
    private String cusId_N = "8c828a2c1d4046ada70bae0ce829a18e";
    private String header_N = "LOGIN_TOKEN_PLACEHOLDER_N";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The translucent-status flag exists from API 19, so older devices skip it and keep an
        // opaque status bar.
        if(Build.VERSION.SDK_INT>=19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_business_main);

        View statusBar = super.findViewById(R.id.statusBar);
        // Looks up the platform status_bar_height dimen by name; a result of 0 means not found,
        // and the statusBar view then keeps its layout height.
        int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            int statusBarHeight = getResources().getDimensionPixelSize(resId);
            // The view has not been laid out yet during onCreate, so the new height takes effect
            // in the first layout pass.
            statusBar.getLayoutParams().height = statusBarHeight;
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch builds a fresh ParamsBuilder for form fields and, where a token is needed, a
        // second one for headers; an id matching no branch does nothing.
        int id = v.getId();
        if (id == R.id.current_cus) {
            net(Config.AUTH_CURRENT_CUS, new ParamsBuilder().addParams("cusId", cusId), new ParamsBuilder().addParams("login-token", header));
        } else if (id == R.id.autoLogin) {
            net(Config.AUTH_AUTOLOGIN, new ParamsBuilder().addParams("cusId", cusId), new ParamsBuilder().addParams("login-token", header));
        } else if (id == R.id.community_service_list) {
            // The community lookups use the two-argument net, so they send no login-token header.
            net(Config.COMMUNITY_SERVICE_LIST, new ParamsBuilder().addParams("communityId", communityId));
        } else if (id == R.id.store_serve_list) {
            net(Config.COMMUNITY_STOR_SERVE_LIST, new ParamsBuilder().addParams("storeId", storeId));
        } else if (id == R.id.community_store_list) {
            // The service type is fixed at "1".
            net(Config.COMMUNITY_STOR_LIST, new ParamsBuilder().addParams("serviceTypeId", "1").addParams("communityId", communityId));
        } else if (id == R.id.store_serve_buy) {
            net(Config.CASH_STORE_SERVE_BUY, new ParamsBuilder().addParams("cusId", cusId_N)
                    .addParams("communityId", communityId)
                    .addParams("storeServeId", storeServeId_STANDARD)
                    .addParams("addressId", "")
                    .addParams("payRemark", ""), new ParamsBuilder().addParams("login-token", header_N));
        } else if (id == R.id.store_serve_pay) {
            // Same fields as the standard purchase plus appointmentTime, but with the flexible
            // serve id.
            net(Config.CASH_STORE_SERVE_PAY, new ParamsBuilder().addParams("cusId", cusId_N)
                    .addParams("communityId", communityId)
                    .addParams("storeServeId", storeServeId_FLEXIBLE)
                    .addParams("addressId", "")
                    .addParams("payRemark", "")
                    .addParams("appointmentTime", "today"), new ParamsBuilder().addParams("login-token", header_N));
        } else if (id == R.id.store_order_list) {
            // Requests only the first page of orders.
            net(Config.STORE_ORDER_LIST, new ParamsBuilder().addParams("cusId", cusId)
                    .addParams("page", "1"), new ParamsBuilder().addParams("login-token", header));
        } else if (id == R.id.store_order_info) {
            net(Config.STORE_ORDER_INFO, new ParamsBuilder().addParams("cusId", cusId)
                    .addParams("payRecordId", payRecordId), new ParamsBuilder().addParams("login-token", header));
        } else if (id == R.id.delete_store_order) {
            net(Config.STORE_DELETE_STORE_ORDER, new ParamsBuilder().addParams("cusId", cusId)
                    .addParams("payRecordId", ""), new ParamsBuilder().addParams("login-token", header));
        } else if (id == R.id.calendarBtn) {
            // A new fragment is made per click; its callback only toasts, showing the selected
            // date's toString on success.
            SublimePickerFragment pickerFrag = new SublimePickerFragment();
            pickerFrag.setCallback(new SublimePickerFragment.Callback() {
                @Override
                public void onCancelled() {
                    ToastUtil.show("onCancelled()");
                }

                @Override
                public void onDateTimeRecurrenceSet(SelectedDate selectedDate,
                                                    int hourOfDay, int minute,
                                                    SublimeRecurrencePicker.RecurrenceOption recurrenceOption,
                                                    String recurrenceRule) {
                    ToastUtil.show(selectedDate.toString());
                }
            });
            // A theme of 0 lets the dialog fragment pick the default theme for STYLE_NORMAL.
            pickerFrag.setStyle(SublimePickerFragment.STYLE_NORMAL, 0);
            pickerFrag.show(getSupportFragmentManager(), "SUBLIME_PICKER");
        }
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int hourOfDayEnd, int minuteEnd) {
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth, int yearEnd, int monthOfYearEnd, int dayOfMonthEnd) {
        String date = "You picked the following date: " + dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
    }

    /**
     * Sends the request without any headers.
     */
    private void net(String url, Map<String, String> params) {
        net(url, params, null);
    }

    /**
     * Posts the params as form fields with the given headers, and on success hands result.result,
     * the reply text, to showResult.
     */
    private void net(String url, Map<String, String> params, Map<String, String> headers) {
        ((PostFormBuilder) OkHttpUtils
                .post().url(url)
                .params(params)
                .headers(headers)
        ).build()
                .execute(new JsonCallback().on(new JsonCallback.OnSuccess() {
                    @Override
                    public void onSuccess(JsonCallback.JsonResult result) {
                        showResult(result.result);
                    }
                }));
    }

    /**
     * The dialog is bound to this activity, so it must only be shown while the activity is alive;
     * setMessage before show keeps the newest reply on screen.
     */
    private void showResult(String reslut) {
        if (dialog == null) {
            dialog = new AlertDialog.Builder(this).create();
        }
        dialog.setMessage(reslut);
        dialog.show();
    }
}
