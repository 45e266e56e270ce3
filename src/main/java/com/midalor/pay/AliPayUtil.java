/*
 * Starts an Alipay app payment and turns its result into a navigation step. The constructor checks
 * that the Alipay app is installed. If it is, the constructor runs the blocking PayTask.pay on a
 * new thread and posts the raw result string to the caller's Handler with what = SDK_PAY_FLAG.
 * manageResultMessage parses such a result into key/value pairs. On status 9000 it reads
 * out_trade_no from the result JSON and posts it to the server for order info. A true reply opens
 * PayResultActivity with request code 1006; any other status only shows the memo text.
 */
package com.midalor.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.midalor.util.OkHttpClientManager;
import com.midalor.util.ToastUtil;
import com.solnerix.app.PayResultActivity;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import util.CommonUtil;

public class AliPayUtil {

    private Activity activity;
    private Handler mhandler;
    /**
     * The Message.what value on every result this class posts, which lets the handler tell these
     * results apart.
     */
    public static final int SDK_PAY_FLAG = 1;

    public AliPayUtil(Activity activity, Handler mhandler,String message) {
        this.activity = activity;
        this.mhandler = mhandler;
        // Without the Alipay app, no payment starts and the handler receives no message.
        if (CommonUtil.isAppInstalled(activity, "com.eg.android.AlipayGphone")){
            pay(message);
        }else {
            ToastUtil.show("您还未安装支付宝");
        }
    }

    private void pay(final String message) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask payTask = new PayTask(activity);
                // PayTask.pay blocks until checkout ends, which is why it runs on its own thread.
                // Passing true asks the SDK to show its loading view.
                String result = payTask.pay(message, true);
                // This local Message shadows the order-string parameter used on the line above.
                Message message = new Message();
                message.what = SDK_PAY_FLAG;
                message.obj = result;
                mhandler.sendMessage(message);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     *  页面跳转
     * @param result
     */
    public static void manageResultMessage(final Activity activity, String result) {
        Map<String, String> map = new HashMap<String, String>();
        // Example: "resultStatus={9000};memo={};result={...}" splits into pairs, and each pair
        // splits at its first '=' only. The value "{9000}" (length 6) becomes "9000" once its
        // braces are stripped, while "{}" (length 2) becomes the empty string.
        String[] results=result.split(";");
        for (String s:results) {
            String[] inner =s.split("=",2);
            if (inner[1].length()==2) {
                inner[1]="";
            }else {
                inner[1]=inner[1].substring(1,inner[1].length()-1);
            }
            map.put(inner[0],inner[1]);
        }
        AliPayResult aliPayResult = new AliPayResult(map);
        // Only status "9000" goes on to the order lookup. Any other status just shows the memo in
        // a toast.
        if (aliPayResult.getResultStatus().equals("9000")) {
            try {
                // Reads the nested field alipay_trade_app_pay_response.out_trade_no and sends it
                // as buyRecordId. A JSON failure is only logged.
                getResult(activity,new JSONObject(aliPayResult.getResult()).getJSONObject("alipay_trade_app_pay_response").getString("out_trade_no"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(activity, aliPayResult.getMemo(), Toast.LENGTH_SHORT).show();
        }
    }

    private static void getResult(final Activity mActivity, final String buyRecordId) {
        Map<String,String> map = new HashMap<>();
        map.put("buyRecordId",buyRecordId);
        OkHttpClientManager.postAsyn(mActivity, "https://www.mall.example/interface/cash/order-info", new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(mActivity, "订单信息获取失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // PayResultActivity opens only when the reply's result flag is true. Otherwise
                    // nothing is shown.
                    if (object.getBoolean("result")) {
                        Intent intent = new Intent(mActivity, PayResultActivity.class);
                        intent.putExtra("payState", "PAYED");
                        intent.putExtra("payRecordId", object.getJSONObject("data").getString("payRecordId"));
                        intent.putExtra("buyRecordId", buyRecordId);
                        // Request code 1006 is what the starting activity receives in
                        // onActivityResult when PayResultActivity returns.
                        mActivity.startActivityForResult(intent,1006);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        },map);
    }
}
