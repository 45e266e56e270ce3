/*
 * Shows the merchant's view of one order, identified by a pay-record id passed in the launching
 * intent. getData posts the customer id, record id and login token, then rebuilds the screen from
 * the response: order number and state, the shop's products, key/value rows, an optional hint, a
 * log timeline, and action buttons chosen by payState. The confirm and cancle actions post to
 * their own endpoints and call getData again. Delete closes the screen on success. The phone
 * number kept from the last load is dialled only after the CALL_PHONE permission has been checked
 * or requested through EasyPermissions.
 */
package com.solnerix.business.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnerix.business.Business;
import com.solnerix.business.Config;
import com.solnerix.business.R;
import com.solnerix.business.adapter.OrderDetailAdapter;
import com.midalor.util.DensityUtil;
import com.solnerix.business.util.JsonCallback;
import com.midalor.util.ToastUtil;
import com.solnerix.business.view.MapView;
import com.solnerix.business.view.MyListView;
import com.solnerix.business.view.flow.FlowPoint;
import com.solnerix.business.view.flow.FlowView;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Screen setup is driven by the base class hooks below. The class implements PermissionCallbacks
 * so that EasyPermissions can report grant or denial results to onPermissionsGranted and
 * onPermissionsDenied.
 */
public class BusinessOrderDetaileActivity extends BusinessBaseActivity implements EasyPermissions.PermissionCallbacks {
    private TextView orderNum;
    private TextView orderState;
    private TextView shopNameTV;
    private TextView flowTitleTV;
    private MyListView productsLV;
    private Button rightBtn, leftBtn;
    /**
     * Read once from the intent in initContentView and sent with every request this screen makes.
     * It is null if the launching intent carried no "payRecordId" extra.
     */
    private String payRecordId;
    private FlowView flowView;
    private LinearLayout callLL;
    private LinearLayout mapLL;
    @Override
    String getActivityTitle() {
        return "订单详情";
    }

    @Override
    int getContentResource() {
        return R.layout.activity_business_order_detail;
    }

    /**
     * Every view is bound before getData runs, because the response callback writes straight into
     * these fields.
     */
    @Override
    void initContentView(View contentView, Bundle savedInstanceState) {
        orderNum = (TextView) contentView.findViewById(R.id.orderNum);
        orderState = (TextView) contentView.findViewById(R.id.orderState);
        shopNameTV = (TextView) contentView.findViewById(R.id.shopNameTV);
        productsLV = (MyListView) contentView.findViewById(R.id.productsLV);
        mapLL = (LinearLayout) contentView.findViewById(R.id.mapLL);
        callLL = (LinearLayout) contentView.findViewById(R.id.callLL);
        rightBtn = (Button) contentView.findViewById(R.id.rightBtn);
        leftBtn = (Button) contentView.findViewById(R.id.leftBtn);
        flowTitleTV = (TextView) contentView.findViewById(R.id.flowTitleTV);
        flowView = (FlowView) contentView.findViewById(R.id.flowView);
        payRecordId = getIntent().getStringExtra("payRecordId");
        getData();
    }

    /**
     * Only a success handler is registered here, so the screen changes only when a response
     * arrives. Each call rebuilds the rows and buttons from scratch, which lets confirm and cancle
     * reuse it as a refresh.
     */
    private void getData(){
        String url= Config.STORE_ORDER_INFO;
        OkHttpUtils.post().url(url)
                .addParams("cusId", Business.getUser().getCusId())
                .addParams("payRecordId",payRecordId)
                .addHeader("login-token", Business.getUser().getLoginToken())
                .build()
                .execute(new JsonCallback().on(new JsonCallback.OnSuccess() {
                    @Override
                    public void onSuccess(JsonCallback.JsonResult data) {
                        final Map<String,Object> resultMap = data.getHashMapData();

                        // dataList holds the order, the shop and the extra key/value rows in that order
                        List<Map<String, Object>> dataList = (List<Map<String, Object>>) resultMap.get("dataList");
                        Map<String, String> order = (Map<String, String>) dataList.get(0).get("order");
                        Map<String, Object> shop = (Map<String, Object>) dataList.get(1).get("shop");

                        // Read with toString, so a missing key throws a NullPointerException.
                        // payState, by contrast, is cast and may be null; a null payState falls
                        // through to the final else branch, which hides both buttons.
                        final String payStoreState = resultMap.get("payStoreState").toString();

                        List<Map<String,Object>> products = (List<Map<String, Object>>) shop.get("products");
                        final String payState = (String) resultMap.get("payState");
                        // The cast unboxes "show", so the response must contain a Boolean under
                        // that key or this line throws.
                        productsLV.setAdapter(new OrderDetailAdapter(context,products,(boolean)resultMap.get("show")));
                        orderNum.setText("NO."+order.get("payRecordId"));
                        orderState.setText(order.get("payStateName"));
                        shopNameTV.setText(shop.get("shopName").toString());
                        List<Map<String, String>> elesMap = (List<Map<String, String>>) dataList.get(2).get("elesMap");
                        // Clearing is required because getData runs again after every confirm or
                        // cancel. Without it the key/value rows would be appended a second time.
                        mapLL.removeAllViews();
                        for (Map<String,String> m : elesMap){
                            mapLL.addView(getMapView(m.get("key"),m.get("value")));
                        }
                        // The hint is added after all key/value rows, so it always appears last.
                        // An empty hint adds nothing.
                        String hint = resultMap.get("hint").toString();
                        if (!TextUtils.isEmpty(hint)){
                            mapLL.addView(getTip(hint));
                        }

                        List<Map<String, String>> logs = (List<Map<String, String>>) resultMap.get("logs");
                        // Each log entry becomes one FlowPoint. For example, a log with user "A"
                        // and logTime "10:00" has the content "A 10:00" under its logState title.
                        // With no logs, the title and the flow view are both hidden.
                        if (logs.size()>0){
                            flowTitleTV.setVisibility(View.VISIBLE);
                            flowView.setVisibility(View.VISIBLE);
                            List<FlowPoint> flowPointList = new ArrayList<FlowPoint>();
                            for (Map<String,String> m : logs){
                                String title = m.get("logState");
                                String content = m.get("user")+" "+m.get("logTime");
                                flowPointList.add(new FlowPoint.Builder().setTitle(title).setContent(content).build());
                            }
                            flowView.setFlowPointList(flowPointList);
                        }else {
                            flowTitleTV.setVisibility(View.GONE);
                            flowView.setVisibility(View.GONE);
                        }

                        // Stored in a field for call(). The call area only gets its click listener
                        // here, so dialling cannot start before a load has succeeded.
                        phone = (String) resultMap.get("phone");
                        callLL.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                getCallPermission();
                            }
                        });

                        // Both buttons are reset to visible first because an earlier load may have
                        // hidden them; each branch below then hides only what it does not use.
                        leftBtn.setVisibility(View.VISIBLE);
                        rightBtn.setVisibility(View.VISIBLE);
                        // Finished, cancelled and expired orders offer a single action: the right
                        // button deletes the order after a confirmation dialog, and the left
                        // button is hidden.
                        if ("FINISH".equals(payState) || "CANCELLED".equals(payState) || "EXPIRED".equals(payState)){
                            leftBtn.setVisibility(View.GONE);
                            rightBtn.setText("删除订单");
                            rightBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    showSureDialog(rightBtn.getText().toString(), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            delete();
                                        }
                                    });
                                }
                            });
                        }else {
                            // RESERVATION shows both buttons, accept on the right and cancel on
                            // the left. INSERVICE shows only the right button, to confirm service.
                            // WAITINGLIST shows only the right button, to accept. Any other state
                            // hides both.
                            if ("RESERVATION".equals(payState)){
                                rightBtn.setText("确认接单");
                                leftBtn.setText("取消订单");
                            }else if ("INSERVICE".equals(payState)){
                                rightBtn.setText("确认服务");
                                leftBtn.setVisibility(View.GONE);
                            }else if ("WAITINGLIST".equals(payState)){
                                rightBtn.setText("确认接单");
                                leftBtn.setVisibility(View.GONE);
                            }else {
                                rightBtn.setVisibility(View.GONE);
                                leftBtn.setVisibility(View.GONE);
                            }
                            // Captured before the listener is created and shown in the amount
                            // dialog as the reference figure.
                            final String totalMoney = resultMap.get("totalMoney").toString();
                            rightBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Only a FLEXIBLE store whose order is INSERVICE asks for an
                                    // amount. Every other case confirms with an empty money
                                    // parameter.
                                    if ("FLEXIBLE".equals(payStoreState) && "INSERVICE".equals(payState)){
                                        showRightDialog(totalMoney);
                                    }else {
                                        confirm("");
                                    }
                                }
                            });
                            leftBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    showSureDialog(leftBtn.getText().toString(), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            cancle();
                                        }
                                    });
                                }
                            });
                        }

                    }
                }));
    }

    /**
     * The label passed in is used twice: once inside the question text and once as the positive
     * button label. The negative button has a null listener, so it only closes the dialog.
     */
    private void showSureDialog(String msg, DialogInterface.OnClickListener listener){
        new AlertDialog.Builder(context).setMessage("是否要"+msg+"?")
                .setPositiveButton(msg, listener)
                .setNegativeButton("点错了", null)
                .show();
    }

    /**
     * Builds an amount-entry dialog. The modify button is enabled only while the field holds text,
     * and whatever text is present when it is pressed is passed unchanged to confirm.
     */
    private void showRightDialog(String minMoney){
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_input_money, null);
        TextView minMoneyTV = (TextView) v.findViewById(R.id.minMoneyTV);
        final EditText realMoneyET = (EditText) v.findViewById(R.id.realMoneyET);
        final Button modifyBtn = (Button) v.findViewById(R.id.modifyBtn);
        minMoneyTV.setText("¥"+minMoney);
        realMoneyET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable.toString())){
                    modifyBtn.setEnabled(false);
                    modifyBtn.setBackgroundResource(R.drawable.business_bg_grey_btn);
                }else {
                    modifyBtn.setEnabled(true);
                    modifyBtn.setBackgroundResource(R.drawable.business_main_theme_button_click);
                }
            }
        });
        // The dialog is created before the button listener is attached, because the listener needs
        // this reference to dismiss it.
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(v)
                .show();
        modifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                confirm(realMoneyET.getText().toString());
            }
        });
    }

    /**
     * Sends the affirm request. The money parameter is an empty string for plain confirmations and
     * the typed amount for flexible in-service orders. On success it reloads the order so the
     * state and buttons match the server.
     */
    private void confirm(String money){
        OkHttpUtils.post().url(Config.STORE_MERCHANT_ORDER_AFFIRM)
                .addParams("cusId",Business.getUser().getCusId())
                .addParams("payRecordId",payRecordId)
                .addParams("money",money)
                .addHeader("login-token",Business.getUser().getLoginToken())
                .build()
                .execute(new JsonCallback().on(new JsonCallback.OnSuccess() {
                    @Override
                    public void onSuccess(JsonCallback.JsonResult result) {
                        getData();
                        ToastUtil.show("操作成功");
                    }
                }));
    }

    /**
     * Cancels the order with the same identifying parameters as confirm, but without money, then
     * reloads and shows a toast.
     */
    private void cancle(){
        OkHttpUtils.post().url(Config.STORE_CANCEL_ORDER)
                .addParams("cusId",Business.getUser().getCusId())
                .addParams("payRecordId",payRecordId)
                .addHeader("login-token",Business.getUser().getLoginToken())
                .build()
                .execute(new JsonCallback().on(new JsonCallback.OnSuccess() {
                    @Override
                    public void onSuccess(JsonCallback.JsonResult data) {
                        getData();
                        ToastUtil.show("操作成功");
                    }
                }));
    }

    /**
     * On success the activity finishes instead of reloading, since the deleted record can no
     * longer be shown.
     */
    private void delete(){
        OkHttpUtils.post().url(Config.STORE_DELETE_STORE_ORDER)
                .addParams("cusId",Business.getUser().getCusId())
                .addParams("payRecordId",payRecordId)
                .addHeader("login-token",Business.getUser().getLoginToken())
                .build()
                .execute(new JsonCallback().on(new JsonCallback.OnSuccess() {
                    @Override
                    public void onSuccess(JsonCallback.JsonResult data) {
                        finish();
                        ToastUtil.show("删除成功");
                    }
                }));
    }

    /**
     * Builds one key/value row for mapLL, with the value text coloured using price_red.
     */
    private MapView getMapView(String key,String value){
        MapView mapView = new MapView(context);
        mapView.getKeyTV().setText(key);
        mapView.getValueTV().setText(value);
        mapView.getValueTV().setTextColor(getResources().getColor(R.color.price_red));
        return mapView;
    }

    /**
     * The tip gets 8dp of left and bottom padding, converted to pixels by DensityUtil, and uses
     * the app main colour.
     */
    private TextView getTip(String text){
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(getResources().getColor(R.color.app_main_color));
        textView.setPadding(DensityUtil.dp2px(8),0,0,DensityUtil.dp2px(8));
        return textView;
    }

    /**
     * Puts the record id under the same "payRecordId" key that initContentView reads, so launches
     * should go through this helper.
     */
    public static final void startActivity(Context context,String payRecordId){
        Intent i = new Intent(context,BusinessOrderDetaileActivity.class);
        i.putExtra("payRecordId",payRecordId);
        context.startActivity(i);
    }

    private String phone;
    /**
     * Permission is checked again here because ACTION_CALL needs CALL_PHONE. If the permission is
     * not granted, nothing happens.
     */
    private void call(){
        Intent mIntent = new Intent(Intent.ACTION_CALL);
        mIntent.setData(Uri.parse("tel:"+phone));

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            context.startActivity(mIntent);
        }
    }
    /**
     * 获取打电话权限
     */
    private void getCallPermission(){
        // Dials at once if permission is already held. Otherwise it requests permission with
        // request code 100 and a rationale message, and the outcome arrives in
        // onPermissionsGranted or onPermissionsDenied.
        String[] perms = {Manifest.permission.CALL_PHONE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            call();
        } else {
            EasyPermissions.requestPermissions(this, "请求拨号权限",
                    100, perms);
        }
    }

    /**
     * The system result is forwarded to EasyPermissions, which decides between the grant and
     * denial callbacks on this activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

        // The request code is not checked. That works because getCallPermission is the only place
        // shown that requests a permission.
        call();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // On denial the user only sees a toast, and no call is placed.
        ToastUtil.show("拨号权限被拒绝");
    }
}
