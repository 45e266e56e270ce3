/*
 * Sends a POST through the given HttpTools with the stored login token and fixed JSON and
 * API-version headers, then handles the reply. The reply text is parsed into a map by JsonUtil. A
 * missing or true "result" field goes to RequestSuccess.onSuccess, and a false one goes to
 * onFailure. When onFailure returns false, HttpUtil handles the failure itself: the
 * "E_OTHER_DEVICE_LOGIN" error code raises a dialog that opens LoginActivity, and a reply with no
 * error code shows its "msg" as a toast and calls onError.
 */
package com.midalor.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.android.volley.ext.HttpCallback;
import com.android.volley.ext.RequestInfo;
import com.android.volley.ext.tools.HttpTools;
import com.midalor.view.NormalDialog_1;
import com.solnerix.app.LoginActivity;

import java.util.Map;

import org.json.JSONException;

import util.SharedPreferencesUtil;

public class HttpUtil {

    public static void post(final Context context, HttpTools httpTools, final RequestInfo requestInfo, final RequestSuccess requestSuccess) {

        Logger.v("POST:" + requestInfo.getUrl());
        Logger.v("PARAMS:" + requestInfo.getParams());
        // The token is read from shared preferences on every call, so a token stored after login
        // applies from the next request on.
        requestInfo.headers.put("login-token", SharedPreferencesUtil
                .getData(context, "loginToken", "").toString());
        requestInfo.headers.put("DataType", "JSON");
        requestInfo.headers.put("ApiVersion", "2");
        httpTools.post(requestInfo, new HttpCallback() {

            @Override
            public void onLoading(long count, long current) {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onResult(String response) {
                try {
                    Logger.v("RESPONSE:" + response);

                    Map<String, Object> result = JsonUtil.toMap(response);
                    // A reply without a "result" key counts as success; for example {"data":1}
                    // goes straight to onSuccess.
                    Boolean resultcode = true;
                    if (result.containsKey("result")) {
                        resultcode = (boolean) result.get("result");
                    }
                    if (resultcode) {
                        requestSuccess.onSuccess(response, result);
                    } else {
                        // onFailure returning true means the caller has handled the failure, and
                        // the default handling below is skipped.
                        if (!requestSuccess.onFailure(response, result)) {

                            // A reply whose errorCode is anything other than E_OTHER_DEVICE_LOGIN
                            // gets no toast and no onError call.
                            if (result.containsKey("errorCode")) {
                                if (result.get("errorCode").equals("E_OTHER_DEVICE_LOGIN")) {
                                    NormalDialog_1.Builder builder = new NormalDialog_1.Builder(context);
                                    builder.setMessage("" + result.get("msg"));
                                    builder.setSUREBtn(new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();

                                            Intent intent = new Intent(context, LoginActivity.class);

                                            context.startActivity(intent);
                                        }
                                    }).create().show();
                                }

                            } else {
                                // The "" prefix turns a missing msg into the text "null" instead
                                // of throwing.
                                Toast.makeText(context, "" + result.get("msg"), Toast.LENGTH_SHORT).show();
                                requestSuccess.onError();
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Reply text that cannot be parsed as a JSON object ends in onError, just as a
                    // transport error does.
                    e.printStackTrace();
                    requestSuccess.onError();
                }
            }

            @Override
            public void onError(Exception e) {
                requestSuccess.onError();
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onFinish() {
                requestSuccess.onFinish();
            }

            @Override
            public void getCookie(String s) {

            }
        });
    }

    /**
     * Callbacks for post. Only onSuccess must be implemented, and the others default to doing
     * nothing. onFailure defaults to false, so HttpUtil's own failure handling runs.
     */
    public static abstract class RequestSuccess {

        public abstract void onSuccess(String response, Map<String, Object> result);

        public void onFinish() {
        }

        public void onError() {
        }

        public boolean onFailure(String response, Map<String, Object> result) {
            return false;
        }
    }
}
