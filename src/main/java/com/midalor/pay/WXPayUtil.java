/*
 * Sends a WeChat app payment request through a lazily created single instance. The first
 * newInstance call builds the instance, and the constructor creates the shared IWXAPI from the
 * application context and APP_ID. pay first checks that WeChat is installed and that its API level
 * passes check(). It then builds a PayReq from the server JSON, using the fixed package
 * "Sign=WXPay" and the entrance tag as extData, and hands the request to WeChat. Each failure path
 * shows a different toast.
 */
package com.midalor.pay;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.midalor.app.MainApplication;
import com.midalor.util.ToastUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import util.CommonUtil;

/**
 * 微信支付
 */
public class WXPayUtil {

    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * Static and assigned by the constructor, so it stays null until newInstance is first called.
     */
    public static IWXAPI api;
    private static WXPayUtil instance;
    private static final String TAG = WXPayUtil.class.getSimpleName();

    private WXPayUtil() {
        //创建微信API
        api = WXAPIFactory.createWXAPI(MainApplication.getInstance(),APP_ID);
    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static WXPayUtil newInstance() {
        if (instance == null) {
            instance = new WXPayUtil();
        }
        return instance;
    }

    public void pay(Context context, String jsonStr,String entrance) {
        if (CommonUtil.isAppInstalled(context,"com.tencent.mm")){
            // Distinguishes an installed WeChat that is too old to pay from one that is not
            // installed at all, and shows a separate message for each.
            if (check()){
                Log.d(TAG, jsonStr);
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    if (json != null) {
                        PayReq req = new PayReq();
                        // appId comes from APP_ID. The other fields come from the JSON keys mchId,
                        // prepay_id, nonceStr, timeStamp and paySign.
                        req.appId = APP_ID;
                        req.partnerId = json.getString("mchId");
                        req.prepayId = json.getString("prepay_id");
                        req.nonceStr = json.getString("nonceStr");
                        req.timeStamp = json.getString("timeStamp");
                        req.packageValue = "Sign=WXPay";
                        req.sign = json.getString("paySign");
                        // extData comes back with WeChat's pay response, so the receiver can tell
                        // which entrance started the payment.
                        req.extData = entrance;
                        api.sendReq(req);
                    } else {
                        Log.d("PAY_GET", "返回错误" + json.getString("message"));
                        Toast.makeText(MainApplication.getInstance(), "返回错误" + json.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A missing key or malformed JSON makes parsing throw, which ends up here and
                    // shows the data parse error toast.
                    e.printStackTrace();
                    Toast.makeText(MainApplication.getInstance(), "数据解析错误", Toast.LENGTH_SHORT).show();
                }
            }else {
                ToastUtil.show("请先打开微信后再支付");
            }
        }else {
            ToastUtil.show("您还未安装微信");
        }
    }

    // 已安装的微信是否支持支付接口
    public boolean check(){
        // Returns true only when the installed WeChat reports an API level at or above this fixed
        // threshold.
        return api.getWXAppSupportAPI() >= 570425345;
    }

}
