/*
 * Shows a store service appointment and lets the user book it. The static starter puts the store,
 * community and service ids into the intent. getContent binds the views and then appointment()
 * reads those ids into fields and posts them to load the store name, hint and product list. The
 * two bottom buttons get their listeners only after that load succeeds. The time row opens a
 * date-and-time picker that fills the time field. clickRight() will not post the booking until
 * that field is set, and it reuses the ids kept from the first request.
 */
package com.solnerix.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;
import com.google.gson.reflect.TypeToken;
import com.midalor.app.MainApplication;
import com.midalor.app.MyBaseActivity;
import com.midalor.util.OkHttpClientManager;
import com.midalor.util.ToastUtil;
import com.solnerix.business.adapter.OrderDetailAdapter;
import com.solnerix.business.util.GsonUtil;
import com.solnerix.business.util.SublimePickerFragment;
import com.solnerix.business.view.MyListView;
import com.squareup.okhttp.Request;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentDetailActivity extends MyBaseActivity implements View.OnClickListener {

    private TextView shopNameTV;
    private TextView hintTV;
    private MyListView productsLV;
    private TextView timeTV;
    private Button rightBtn;
    private Button leftBtn;

    /**
     * Filled from the intent extras in appointment(). communityId and storeServeId are sent again
     * by clickRight(), but storeId goes only into the first request.
     */
    private String storeId;
    private String communityId;
    private String storeServeId;
    /**
     * Appointment time as formatted by the picker callback. It stays null until a date and time
     * are picked, and clickRight() checks for that before posting.
     */
    private String time;

    @Override
    protected int setContent() {
        return R.layout.activity_appointment_detail;
    }

    @Override
    protected String setTitleStr() {
        return "预约详情";
    }

    @Override
    protected void getContent(View parentView) {
        // Views must be bound before the request starts, because its callback writes straight into
        // them.
        initView();
        appointment();
    }

    private void initView() {
        shopNameTV = (TextView) findViewById(R.id.shopNameTV);
        hintTV = (TextView) findViewById(R.id.hintTV);
        timeTV = (TextView) findViewById(R.id.timeTV);
        productsLV = (MyListView) findViewById(R.id.productsLV);
        rightBtn = (Button) findViewById(R.id.rightBtn);
        leftBtn = (Button) findViewById(R.id.leftBtn);
    }

    @Override
    protected void sendIntent(Intent intent) {

    }

    /**
     * The extra keys set here must match the getStringExtra keys read back in appointment().
     */
    public static final void startActivity(Context mContext, String storeId, String communityId, String storeServeId){
        Intent intent = new Intent(mContext, AppointmentDetailActivity.class);
        intent.putExtra("storeId",storeId);
        intent.putExtra("communityId",communityId);
        intent.putExtra("storeServeId",storeServeId);
        mContext.startActivity(intent);
    }

    private void appointment() {

        // The ids are kept in fields rather than locals because clickRight() posts communityId and
        // storeServeId again later.
        storeId = getIntent().getStringExtra("storeId");
        communityId = getIntent().getStringExtra("communityId");
        storeServeId = getIntent().getStringExtra("storeServeId");

        Map<String, String> map = new HashMap<>();
        // The customer id is read from the user object held by the application singleton at the
        // moment the request is built.
        map.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
        map.put("storeId", storeId);
        map.put("communityId",communityId);
        map.put("storeServeId",storeServeId);

        // Posts the form map asynchronously. The callback receives the raw body as a String, and
        // all view updates happen inside it.
        OkHttpClientManager.postAsyn(this, "https://www.service-host.example/interface/community/appointment-store-serve", new OkHttpClientManager.ResultCallback<String>() {

            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.show("网络异常，请稍后重试");
            }

            @Override
            public void onResponse(String response) {

                Log.i("result----", response);
                try {
                    JSONObject object = new JSONObject(response);
                    // getBoolean throws JSONException if result is absent. The catch below only
                    // prints it, so the screen stays unfilled and the buttons stay unwired.
                    if (object.getBoolean("result")) {

                        // The body is parsed a second time with Gson into a generic map so the
                        // nested data can be read without model classes. data is expected to hold
                        // product as a list of maps, plus the hint and storeName strings.
                        Map<String, Object> dataMap = (Map<String, Object>) ((Map<String, Object>) GsonUtil.getInstance()
                                .getGson().fromJson(response,
                                        new TypeToken<Map<String, Object>>() {
                                        }.getType()))
                                .get("data");

                        List<Map<String,Object>> products = (List<Map<String, Object>>) dataMap.get("product");
                        String hint = (String) dataMap.get("hint");
                        String storeName = (String) dataMap.get("storeName");
                        shopNameTV.setText(storeName);
                        // The parsed product maps are handed to the adapter directly, with no
                        // conversion here.
                        productsLV.setAdapter(new OrderDetailAdapter(context,products,true));
                        // An empty or missing hint leaves hintTV unchanged.
                        if(!TextUtils.isEmpty(hint)){
                            hintTV.setText(hint);
                        }

                        // The buttons are labelled and wired only here, after a successful load.
                        // The left button simply closes the screen and the right one goes to
                        // clickRight().
                        leftBtn.setText("取消预约");
                        rightBtn.setText("确定预约");
                        leftBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                AppointmentDetailActivity.this.finish();
                            }
                        });
                        rightBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                clickRight();
                            }
                        });
                    } else {
                        // On a false result the server's msg is shown and the buttons keep no
                        // listeners.
                        String msg = object.getString("msg");
                        ToastUtil.show(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, map);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Only the time row is handled, so any other view id passes through the switch doing
            // nothing.
            case R.id.timeRL:
                SublimePickerFragment pickerFrag = new SublimePickerFragment();
                pickerFrag.setCallback(new SublimePickerFragment.Callback() {
                    @Override
                    public void onCancelled() {
                    }

                    @Override
                    public void onDateTimeRecurrenceSet(SelectedDate selectedDate,
                                                        int hourOfDay, int minute,
                                                        SublimeRecurrencePicker.RecurrenceOption recurrenceOption,
                                                        String recurrenceRule) {

                        // Only the first date is read, even though range picking is enabled on the
                        // options below.
                        Calendar calendarDate = selectedDate.getFirstDate();
                        int year = calendarDate.get(Calendar.YEAR);
                        int month = calendarDate.get(Calendar.MONTH);
                        int day = calendarDate.get(Calendar.DATE);

                        // Calendar.MONTH counts from 0, so 1 is added, and every part is then
                        // zero-padded. For example, month index 0, day 5, 9:07 gives the year
                        // followed by -01-05 09:07.
                        month = month + 1;

                        time = year + "-" + String.format("%02d", month) + "-" + String.format("%02d", day) + " " + String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute);
                        timeTV.setText(time);

                    }
                });

                SublimeOptions options = new SublimeOptions();
                // Range picking and both the date and time pickers are set on the options. The
                // options reach the fragment through its arguments bundle under the
                // SUBLIME_OPTIONS key.
                options.setCanPickDateRange(true);
                options.setDisplayOptions(SublimeOptions.ACTIVATE_DATE_PICKER | SublimeOptions.ACTIVATE_TIME_PICKER);

                Bundle bundle = new Bundle();
                bundle.putParcelable("SUBLIME_OPTIONS", options);
                pickerFrag.setArguments(bundle);

                pickerFrag.setStyle(SublimePickerFragment.STYLE_NORMAL, 0);

                // SUBLIME_PICKER is the fragment manager tag under which the picker dialog is
                // added.
                pickerFrag.show(this.getSupportFragmentManager(), "SUBLIME_PICKER");
                break;

        }
    }

    /**
     * Posts the booking with the picked time. It relies on appointment() having stored the ids and
     * on the picker having set time.
     */
    private void clickRight() {
        if (TextUtils.isEmpty(time)) {
            ToastUtil.show("请先选择预约时间");
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
        map.put("communityId", communityId);
        map.put("storeServeId", storeServeId);
        // addressId and payRemark are sent as empty strings, and storeId is not part of this
        // request.
        map.put("addressId", "");
        map.put("payRemark", "");
        map.put("appointmentTime", time);

        OkHttpClientManager.postAsyn(this, "https://www.service-host.example/interface/cash/store-serve-pay", new OkHttpClientManager.ResultCallback<String>() {

            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.show("网络异常，预约未成功，请稍后重试");
            }

            @Override
            public void onResponse(String response) {

                Log.i("result----", response);
                try {
                    JSONObject object = new JSONObject(response);
                    // There are three outcomes. Success shows msg and closes the screen. A
                    // correctCode of NO_PAY_STORE opens a dialog leading to the order list.
                    // Anything else only shows msg.
                    if (object.getBoolean("result")) {
                        ToastUtil.show(object.getString("msg"));
                        AppointmentDetailActivity.this.finish();
                    }else if(object.has("correctCode") && "NO_PAY_STORE".equals(object.getString("correctCode"))){

                        // The positive button opens MyOrderListActivity with the value 1 and then
                        // dismisses the dialog. The negative button has a null listener, so it
                        // only closes the dialog.
                        new AlertDialog.Builder(context)
                            .setMessage(object.getString("msg"))
                            .setPositiveButton("前往", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    MyOrderListActivity.startActivity(context, 1);
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("取消",null)
                            .show();


                    } else {
                        String msg = object.getString("msg");
                        ToastUtil.show(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, map);
    }
}
