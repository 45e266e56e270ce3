/*
 * Runs a password-confirmed payment through a bottom popup, keeping all flow state in static
 * fields. toPay stores the activity, buy record id and caller's map, then shows an
 * InputPwdPopwindow over the given view. The shared listener handles the popup's callbacks.
 * Finishing input dismisses the popup and calls pay with the stored state, closing just dismisses
 * it, and forgetting the password opens the verification-code screen. pay posts cusId, passwd and
 * buyRecordId with a progress dialog shown. On success it opens PayResultActivity; otherwise it
 * toasts the server message.
 */
package com.midalor.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.midalor.app.MainApplication;
import com.midalor.util.OkHttpClientManager;
import com.midalor.view.CustomProgress;
import com.midalor.view.InputPwdPopwindow;
import com.solnerix.app.PayResultActivity;
import com.solnerix.app.RegisterPayOfVerificationCodeActivity;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import widget.pwd.PasswordView;

public class RXFUtil {
    /**
     * 临时值
     */
    private static Activity mActivity;
    /**
     * Static state written by toPay and read later by the listener and the response callback, so
     * calling toPay again before the reply arrives overwrites it.
     */
    private static String mBuyRecordId;
    private static Map<String ,String > mValuse;
    // 支付密码对话框
    private static InputPwdPopwindow inputPwdPopwindow;
    private static View mMainView;
    private static final String TAG = "RXFUtil";

    public static void toPay(Activity activity, String buyRecordId, View mainView, Map<String, String> valuse) {
        mActivity = activity;
        mBuyRecordId = buyRecordId;
        mValuse = valuse;
        mMainView = mainView;
        // Built only when none exists. Each listener callback dismisses and clears it, so the next
        // toPay builds a fresh popup.
        if (inputPwdPopwindow == null) {
            inputPwdPopwindow = new InputPwdPopwindow(activity, operationListener);
        }
        // Anchored to the bottom centre of the window that holds mainView.
        inputPwdPopwindow.showAtLocation(mainView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 自定义 数字输入 监听
     */
    private static PasswordView.OnOperationListener operationListener = new PasswordView.OnOperationListener() {

        @Override
        public void inputFinish(String inputString) {
            if (inputPwdPopwindow != null) {
                inputPwdPopwindow.dismiss();
                inputPwdPopwindow = null;
            }

            // Uses the values stored by the most recent toPay call.
            RXFUtil.pay(RXFUtil.mActivity,inputString,RXFUtil.mBuyRecordId,RXFUtil.mValuse);
        }

        @Override
        public void closeInput() {
            if (inputPwdPopwindow != null) {
                inputPwdPopwindow.dismiss();
                inputPwdPopwindow = null;
            }
        }

        @Override
        public void forgetPassword() {
            // Opens the verification-code screen with the title "修改密码" and then dismisses the
            // popup.
            Intent intent = new Intent(mActivity, RegisterPayOfVerificationCodeActivity.class);
            intent.putExtra("title","修改密码");
            mActivity.startActivity(intent);
            if (inputPwdPopwindow != null) {
                inputPwdPopwindow.dismiss();
                inputPwdPopwindow = null;
            }
        }

    };

    private static void pay(final Context context, String passwd, final String buyRecordId, final Map<String, String> mValuse) {
        Map<String,String> map = new HashMap<>();
        // cusId is taken from the user currently held by MainApplication.
        map.put("cusId",MainApplication.getInstance().getUser_2().getCusId());
        map.put("passwd",passwd);
        map.put("buyRecordId",buyRecordId);
        // The progress dialog is dismissed in both the error and the response callback.
        final CustomProgress dialog = CustomProgress.show(context, "", false, null);
        OkHttpClientManager.postAsyn(context, "https://www.wallet.example/interface/rxf/pay", new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                if (dialog != null){
                    dialog.dismiss();
                }
            }

            @Override
            public void onResponse(String response) {
                Log.i(TAG, response);
                if (dialog != null){
                    dialog.dismiss();
                }
                try {
                    JSONObject object = new JSONObject(response);
                    // On success, payRecordId comes from the caller's map, not from the response.
                    if (object.getBoolean("success")){
                        Intent intent = new Intent(mActivity, PayResultActivity.class);
                        intent.putExtra("payState", "PAYED");
                        intent.putExtra("payRecordId", mValuse.get("payRecordId"));
                        intent.putExtra("buyRecordId", buyRecordId);
                        mActivity.startActivityForResult(intent,1006);
                    }else {
                        if (inputPwdPopwindow != null) {
                            inputPwdPopwindow.dismiss();
                            inputPwdPopwindow = null;
                        }
                        // Shows the server's msg text. A JSON parse error on this path is only
                        // logged, so the user sees nothing.
                        Toast.makeText(mActivity,object.getString("msg"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        },map);
    }
}
