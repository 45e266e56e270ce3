/*
 * Bridges page script in a SinaWebViewActivity to native screens: the @JavascriptInterface methods
 * close the activity, open the address picker, start payment or show a toast. The address and
 * payment screens are started for a result with the request codes declared here, so the hosting
 * activity receives their results under those codes.
 */
package com.midalor.util;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.midalor.app.MainApplication;
import com.solnerix.app.ChoosePayTypeActivity;
import com.solnerix.app.SelectHomeAddressActivity;
import com.solnerix.app.SinaWebViewActivity;
import com.solnerix.app.WebViewActivity;

import java.util.Map;

public class JavaScriptinterface {
    private SinaWebViewActivity activity;
    public static final int ADD_ADDRESS_REQUESTION = 1000;

    public static final int TO_SINA_REQUESTION = 1001;

    /**
     * Static, so it holds the payment record from the last buyMoney call on any instance until the
     * next call overwrites it.
     */
    public static String buyRecordId;

    /**
     * The Context must be a SinaWebViewActivity; any other type fails this cast when the object is
     * constructed.
     */
    public JavaScriptinterface(Context activity) {
        this.activity = (SinaWebViewActivity) activity;
    }

    @JavascriptInterface
    public void close(String param,Map<String,String> paramMap) {
        activity.finish();
    }

    @JavascriptInterface
    public void address(String param,Map<String,String> paramMap) {
        Intent intent = new Intent(activity, SelectHomeAddressActivity.class);
        // The community id is taken from the application's current community info, not from the
        // page's map.
        intent.putExtra("communityId", MainApplication.getInstance().getCommunityInfo().getCommunityId());
        intent.putExtra("title", "添加收货地址");
        intent.putExtra("shopId", paramMap.get("shopId"));
        activity.startActivityForResult(intent, ADD_ADDRESS_REQUESTION);
    }

    @JavascriptInterface
    public void buyMoney(String param,Map<String,String> paramMap) {
        Intent intent = new Intent(activity, ChoosePayTypeActivity.class);
        intent.putExtra("communityId", paramMap.get("communityId"));
        intent.putExtra("payRecordId", paramMap.get("payRecordId"));
        intent.putExtra("payType", paramMap.get("payType"));
        // All three values come straight from the page's map and may be null.
        // Kept for SinaWebViewActivity, which asks the order's state with it once paying returns.
        buyRecordId = paramMap.get("payRecordId");
        activity.startActivityForResult(intent, TO_SINA_REQUESTION);
    }

    @JavascriptInterface
    public void showToast(String toast) {

        Toast.makeText(activity, toast, Toast.LENGTH_SHORT).show();


    }

    /**
     * Opens WebViewActivity to post params to the fixed payment URL. It uses TO_SINA_REQUESTION,
     * the same code as buyMoney, so both results arrive under one code.
     */
    private void toPay(String[] params) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("params", params);
        intent.putExtra("post", true);
        intent.putExtra("url", "https://www.homeservice.example/outer/outerOrderPay");
        intent.putExtra("title", "确认支付");
        activity.startActivityForResult(intent, TO_SINA_REQUESTION);
    }

}
