/*
 * Lets the user redeem a coupon code that is typed in or read from a QR scan, and opens the dialer
 * for the service number when it is tapped. getContent wires the three click targets. The confirm
 * button and a successful scan both go through getResult, which checks the code locally and posts
 * it with the customer id. A true "result" in the reply sets RESULT_OK and closes the screen for
 * the caller; otherwise the server's msg is shown.
 */
package com.solnerix.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.midalor.app.MainApplication;
import com.midalor.app.MyBaseActivity;
import com.midalor.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import widget.InputView;

/**
 * 兑换优惠券界面。
 */
public class ExchangeCouponActivity extends MyBaseActivity implements View.OnClickListener {

    private InputView et_redeem_code;
    private String code;

    private static final String TAG = "ExchangeCouponActivity";

    /**
     * onActivityResult matches this request code to recognise a reply from QRActivity.
     */
    private static final int QR_REQUESTCODE = 1000; // 二维码结果
    private TextView tv_service_phone_number;

    @Override
    protected int setContent() {
        return R.layout.activity_exchange_coupon;
    }

    @Override
    protected String setTitleStr() {
        return "兑换优惠券";
    }

    @Override
    protected void getContent(View view) {
        et_redeem_code = (InputView) findViewById(R.id.et_redeem_code);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        findViewById(R.id.btn_QR_code).setOnClickListener(this);
        tv_service_phone_number = (TextView) findViewById(R.id.tv_service_phone_number);
        tv_service_phone_number.setOnClickListener(this);
    }

    @Override
    protected void sendIntent(Intent intent) {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                getResult();
                break;
            case R.id.btn_QR_code:
                Intent intent = new Intent(this, QRActivity.class);
                startActivityForResult(intent, QR_REQUESTCODE);
                break;
            case R.id.tv_service_phone_number:
                // Dashes are stripped, so "123-456-7890" becomes tel:1234567890; ACTION_DIAL only
                // fills the dialer and needs no call permission.
                String phone_number = tv_service_phone_number.getText().toString().replaceAll("-", "");
                Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone_number));
                startActivity(i);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are dropped without any message.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case QR_REQUESTCODE:
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        if (bundle == null) {
                            return;
                        }
                        // result_type 1 carries the decoded text, which is put in the field and
                        // redeemed at once; 2 means decoding failed; any other value does nothing.
                        if (bundle.getInt("result_type") == 1) {
                            et_redeem_code.setText(bundle.getString("result_string"));
                            getResult();
                        } else if (bundle.getInt("result_type") == 2) {
                            Toast.makeText(ExchangeCouponActivity.this, "解析二维码失败", Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The checks run in order: empty first, then fewer than six characters after trimming. For
     * example, " ab12 " trims to 4 characters and is rejected. A request is sent only when both
     * checks pass.
     */
    private void getResult() {
        code = et_redeem_code.getText().toString().trim();
        if (code.isEmpty()) {
            Toast.makeText(this, "兑换码不能为空", Toast.LENGTH_SHORT).show();
            return;
        } else if (code.length() < 6) {
            Toast.makeText(this, "兑换码不足六位", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> map = new HashMap<>();
        String cusId = MainApplication.getInstance().getUser_2().getCusId();
        map.put("cusId", cusId);
        map.put("couponCode", code);
        // The form posts cusId and couponCode; on a network error the stack trace is logged and
        // the user is asked to check the network.
        OkHttpClientManager.postAsyn(this, "https://www.service.example/interface/coupon/cus-gain-coupon", new OkHttpClientManager.ResultCallback<String>() {

            @Override
            public void onError(Request request, Exception e) {
                Log.e(TAG, "onError: ", e);
                Toast.makeText(ExchangeCouponActivity.this, "兑换失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                Log.i(TAG, "onResponse: " + response);
                try {
                    JSONObject object = new JSONObject(response);
                    // getBoolean throws JSONException when "result" is missing or not a boolean;
                    // that case, like unparsable JSON, is only printed, so the user sees nothing.
                    boolean result = object.getBoolean("result");
                    if (result) {
                        // RESULT_OK tells the activity that started this one for a result that the
                        // coupon was accepted.
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        Toast.makeText(ExchangeCouponActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, map);

    }
}
