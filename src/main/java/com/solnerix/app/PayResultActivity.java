/*
 * Shows whether a purchase was paid and adds order details fetched by buyRecordId from the
 * order-info endpoint. getContent wires the views, reads three intent extras, then sends the
 * request. The paid or failed verdict is taken from the payState extra in both callbacks, never
 * from the server, so it is still shown when the request fails. Only a response whose result is
 * true also fills in the amount, store, record number and time. Both the back key and the back
 * icon set RESULT_OK before closing.
 */
package com.solnerix.app;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.midalor.app.MainApplication;
import com.midalor.app.MyBaseActivity;
import com.midalor.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayResultActivity extends MyBaseActivity implements View.OnClickListener{

    private final static String TAG="PayResultActivity";
    private ImageView iv_back;
    private ImageView iv_pay_result;
    private TextView tv_pay_result;
    private TextView tv_price;
    private TextView tv_shop_name;
    private TextView tv_order_number;
    private TextView tv_order_date;

    /**
     * Compared with the literal "PAYED"; any other value selects the failed image and text.
     */
    private String payState;
    /**
     * Optional: sent only when non-empty, see getOrderInfo.
     */
    private String payType;
    private String buyRecordId;
    /**
     * Starts empty and is overwritten in whichever callback runs, before it is displayed.
     */
    private String payResult="";
    private int resImageId;
    private DecimalFormat decimalFormat;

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
        decimalFormat=MainApplication.getInstance().getDf();
        hideBaseTitleRelative();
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
    }

    private void initData() {
        payState=getIntent().getStringExtra("payState");
        payType=getIntent().getStringExtra("payType");
        buyRecordId=getIntent().getStringExtra("buyRecordId");
    }

    private void getOrderInfo() {
        Map<String,String> map=new HashMap<>();
        // A null or empty payType leaves the key out of the body entirely, so no blank value is
        // posted.
        if(!TextUtils.isEmpty(payType)){
            map.put("payType",payType);
        }
        // buyRecordId is always put, even when the extra was absent and the value is null.
        map.put("buyRecordId",buyRecordId);
        OkHttpClientManager.postAsyn(PayResultActivity.this, "https://www.shop.example/interface/cash/order-info", new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e(TAG,"order info request failed",e);
                // The literal comes first, so a null payState selects the failed case here instead
                // of throwing.
                if("PAYED".equals(payState)){
                    payResult="支付成功";
                    resImageId=R.drawable.payed;
                }else{
                    resImageId=R.drawable.failed;
                    payResult="支付失败";
                }
                iv_pay_result.setImageResource(resImageId);
                tv_pay_result.setText(payResult);
                // By this point the verdict is already on screen; the toast only reports that the
                // order details could not be loaded.
                Toast.makeText(PayResultActivity.this,"订单信息获取失败",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                Log.i(TAG,response);
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    Boolean result=jsonObject.getBoolean("result");
                    // When result is false, nothing is set, including the status image and text,
                    // and no message is shown.
                    if(result){
                        // Same payState-to-image mapping as in onError. Example: "PAYED" gives the
                        // payed drawable, and "UNPAID" gives the failed one.
                        if(payState.equals("PAYED")){
                            payResult="支付成功";
                            resImageId=R.drawable.payed;
                        }else{
                            resImageId=R.drawable.failed;
                            payResult="支付失败";
                        }
                        iv_pay_result.setImageResource(resImageId);
                        tv_pay_result.setText(payResult);
                        // Formatted with the application's shared DecimalFormat. A missing data
                        // key throws JSONException, which skips the remaining fields.
                        tv_price.setText("¥"+decimalFormat.format(jsonObject.getJSONObject("data").getDouble("payMoney")));
                        tv_shop_name.setText(jsonObject.getJSONObject("data").getString("storeName"));
                        tv_order_number.setText(jsonObject.getJSONObject("data").getString("payRecordId"));
                        tv_order_date.setText(jsonObject.getJSONObject("data").getString("payTime"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },map);
    }
    @Override
    public void onBackPressed() {
        // setResult must come before finish for the result to be delivered.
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
