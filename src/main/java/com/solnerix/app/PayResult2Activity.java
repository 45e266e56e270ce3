/*
 * Shows the outcome of a cash-on-delivery order, identified by a payRecordId passed in the launch
 * intent. The base activity's getContent hook wires the views, reads the id, then posts it to the
 * delivery-order-info endpoint. The asynchronous response fills the status image, status text,
 * amount, store, order number and time. Until a response arrives with result true, those views
 * keep their layout defaults; a failed request only logs and shows a toast. Both the back key and
 * the back icon set RESULT_OK before closing.
 */
package com.solnerix.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.midalor.app.MainApplication;
import com.midalor.app.MyBaseActivity;
import com.midalor.util.OkHttpClientManager;
import com.midalor.util.ToastUtil;
import com.squareup.okhttp.Request;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayResult2Activity extends MyBaseActivity implements View.OnClickListener{

    private final static String TAG="PayResultActivity";
    private ImageView iv_back;
    private ImageView iv_pay_result;
    private TextView tv_pay_result;
    private TextView tv_price;
    private TextView tv_shop_name;
    private TextView tv_order_number;
    private TextView tv_order_date;

    /**
     * Read from the intent extra in initData, or null if the launcher left it out, and posted as
     * is under the same key.
     */
    private String payRecordId;
    /**
     * Only assigned in the success branch of the response callback, where it is applied straight
     * away.
     */
    private int resImageId;
    /**
     * The application's shared formatter, used only to render payMoney in the price view.
     */
    private DecimalFormat decimalFormat;
    /**
     * The layout is shared with PayResultActivity, since both return activity_pay_success, so
     * these two labels are relabelled in initView for the cash-on-delivery case.
     */
    private TextView moneyTitle;
    private TextView titleTV;

    @Override
    protected int setContent() {
        return R.layout.activity_pay_success;
    }

    @Override
    protected String setTitleStr() {
        return "支付结果";
    }

    @Override
    protected void getContent(View view) {
        // Fetched before the request starts, because the response callback formats payMoney with
        // it.
        decimalFormat=MainApplication.getInstance().getDf();
        hideBaseTitleRelative();
        // Order matters: the views must exist and payRecordId must be read before getOrderInfo
        // posts, since the callback writes into these fields and the request body carries the id.
        initView();
        initData();
        getOrderInfo();
    }

    @Override
    protected void sendIntent(Intent intent) {

    }

    private void initView() {
        iv_back= (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        iv_pay_result= (ImageView) findViewById(R.id.iv_pay_result);
        tv_pay_result= (TextView) findViewById(R.id.tv_pay_result);
        tv_price= (TextView) findViewById(R.id.tv_price);
        tv_shop_name= (TextView) findViewById(R.id.tv_shop_name);
        tv_order_number= (TextView) findViewById(R.id.tv_order_number);
        tv_order_date= (TextView) findViewById(R.id.tv_order_date);
        moneyTitle= (TextView) findViewById(R.id.moneyTitle);
        titleTV= (TextView) findViewById(R.id.titleTV);
        moneyTitle.setText("订单金额");
        titleTV.setText("货到付款");
    }

    private void initData() {
        Intent intent=getIntent();
        payRecordId=intent.getStringExtra("payRecordId");
    }
    /**
     * Builds an explicit intent that carries the id under the key initData reads. It uses
     * startActivity rather than startActivityForResult, so the RESULT_OK set on exit reaches no
     * caller through this path.
     */
    public static final void startActivity(Context context,String payRecordId){
        Intent intent=new Intent(context,PayResult2Activity.class);
        intent.putExtra("payRecordId",payRecordId);
        context.startActivity(intent);
    }

    private void getOrderInfo() {
        Map<String,String> map=new HashMap<>();
        map.put("payRecordId",payRecordId);
        OkHttpClientManager.postAsyn(PayResult2Activity.this, "https://www.shop.example/interface/cash/delivery-order-info", new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e(TAG,"getOrderInfo failed",e);
                ToastUtil.show("网络异常，请稍后重试");
            }

            @Override
            public void onResponse(String response) {
                Log.i(TAG,response);
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    // getBoolean throws JSONException if "result" is missing or not boolean, which
                    // lands in the catch below and leaves the screen unchanged.
                    Boolean result=jsonObject.getBoolean("result");
                    if(result){
                        resImageId=R.drawable.payed;
                        iv_pay_result.setImageResource(resImageId);
                        tv_pay_result.setText("下单成功");
                        // data is looked up again for each field. If any key is missing, the
                        // JSONException stops the remaining fields, and the views set before it
                        // keep their new text.
                        tv_price.setText("¥"+decimalFormat.format(jsonObject.getJSONObject("data").getDouble("payMoney")));
                        tv_shop_name.setText(jsonObject.getJSONObject("data").getString("storeName"));
                        tv_order_number.setText(jsonObject.getJSONObject("data").getString("payRecordId"));
                        tv_order_date.setText(jsonObject.getJSONObject("data").getString("payTime"));
                    }else{
                        // When result is false and there is no msg, nothing is shown and the views
                        // keep their defaults.
                        if(jsonObject.has("msg")){
                            ToastUtil.show(jsonObject.getString("msg"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },map);
    }

    @Override
    public void onBackPressed() {
        // setResult comes before finish so the result is attached when the activity closes.
        setResult(Activity.RESULT_OK);
        finish();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        setResult(Activity.RESULT_OK);
        finish();
    }
}
