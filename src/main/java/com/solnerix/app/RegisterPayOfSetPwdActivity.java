/*
 * Payment-password screen with two modes chosen by the "title" extra. When the title matches the
 * account-opening title, it opens the payment account with a new password; any other title resets
 * the password. Both modes post cusId and the caller's "valicode" extra through
 * OkHttpClientManager. On success the screen refreshes the stored user, shows a toast, returns
 * RESULT_OK and finishes. The close button and the back key both return RESULT_CANCELED. A
 * checkbox switches the field between masked and visible input.
 */
package com.solnerix.app;

import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.ext.RequestInfo;
import com.midalor.app.MainApplication;
import com.midalor.app.MyBaseActivity;
import com.midalor.entity.User;
import com.midalor.entity.UserResponse;
import com.midalor.util.HttpUtil;
import com.midalor.util.OkHttpClientManager;
import com.solnerix.business.util.GsonUtil;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterPayOfSetPwdActivity extends MyBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "PayOfSetPwdActivity";
    private TextView tv_title;
    private String title;
    private TextView tv_des;
    private EditText et_pay_pwd;
    private CheckBox cb_is_show_pwd;

    @Override
    protected int setContent() {
        return R.layout.activity_register_pay_set_pwd;
    }

    @Override
    protected String setTitleStr() {
        return null;
    }

    @Override
    protected void getContent(View view) {
        // The base title bar is hidden because this layout has its own title view and close
        // button.
        hideBaseTitleRelative();
        initView();
    }

    private void initView() {
        title = getIntent().getStringExtra("title");
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(title);

        et_pay_pwd = (EditText) findViewById(R.id.et_pay_pwd);

        tv_des = (TextView) findViewById(R.id.tv_des);
        // TextUtils.equals handles null, so a missing title gets the reset wording here and takes
        // the reset path in openRxf.
        if (TextUtils.equals(title, "开通睿信付")) {
            tv_des.setText("通过验证，请设置支付密码");
        } else {
            tv_des.setText("通过验证，请修改支付密码");
        }

        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.btn_finish).setOnClickListener(this);

        cb_is_show_pwd = (CheckBox) findViewById(R.id.cb_is_show_pwd);
        cb_is_show_pwd.setOnCheckedChangeListener(this);
    }

    @Override
    protected void sendIntent(Intent intent) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.btn_finish:
                openRxf();
                break;
        }
    }

    private void openRxf() {
        // The code from the earlier step is forwarded exactly as passed, even when the extra is
        // absent.
        String valicode = getIntent().getStringExtra("valicode");
        String passwd = et_pay_pwd.getText().toString().trim();

        if (TextUtils.isEmpty(passwd)) {
            Toast.makeText(this, "支付密码不能为空", Toast.LENGTH_SHORT).show();
        } else if (passwd.length() < 6) {
            Toast.makeText(this, "支付密码不足6位", Toast.LENGTH_SHORT).show();
        } else {
            Map<String, String> map = new HashMap<>();
            // The stored user must be non-null here. Its proprietor flag picks MASTER or RENTER
            // for the opening request.
            User user = MainApplication.getInstance().getUser_2();
            String url;
            map.put("cusId", user.getCusId());
            map.put("valicode", valicode);
            if (TextUtils.equals(title, "开通睿信付")) {
                map.put("passwd", passwd);
                map.put("type", user.isProprietorState() ? "MASTER" : "RENTER");
                // The notify address ends with the customer id, so callbacks can be matched to
                // this account.
                map.put("notifyUrl", "http://www.portal.example/notify/commonNotify/notifyCoupon/" + MainApplication.getInstance().getUser_2().getCusId());
                url = "https://www.service.example/interface/rxf/open";
            } else {
                map.put("newpasswd", passwd);
                // Reset mode also sends the stored user's phone and uses newpasswd as the password
                // key.
                map.put("cusPhone", MainApplication.getInstance().getUser_2().getCusPhone());
                url = "https://www.service.example/interface/rxf/resetPasswd";
            }

            OkHttpClientManager.postAsyn(this, url, new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    Toast.makeText(RegisterPayOfSetPwdActivity.this, "连接服务器失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response) {
                    Log.i(TAG, response);
                    try {
                        JSONObject object = new JSONObject(response);
                        if (object.getBoolean("success")) {
                            // The refresh runs in the background while this screen finishes
                            // straight away. Its callback still replaces the application's user
                            // when it arrives.
                            getUserInfo();
                            String tipMsg;
                            if (TextUtils.equals(title, "开通睿信付")) {
                                tipMsg = "睿信付开通成功";
                            } else {
                                tipMsg = "修改密码成功";
                            }
                            Toast.makeText(RegisterPayOfSetPwdActivity.this, tipMsg, Toast.LENGTH_SHORT).show();
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            Toast.makeText(RegisterPayOfSetPwdActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // An unparseable body gets the same message as a connection failure.
                        Toast.makeText(RegisterPayOfSetPwdActivity.this, "连接服务器失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }, map);
        }
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the close button, so the caller always gets RESULT_CANCELED unless the
        // request succeeded.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        int inputType;
        // Unchecked means masked password input and checked means visible input. Changing the
        // input type resets the cursor, so it is moved back to the end of the trimmed text.
        if (!b) {
            inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        } else {
            inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        }
        et_pay_pwd.setInputType(inputType);
        String tempPwd = et_pay_pwd.getText().toString().trim();
        if (!TextUtils.isEmpty(tempPwd)) {
            et_pay_pwd.setSelection(tempPwd.length());
        }
    }

    private void getUserInfo() {
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.url = "https://www.portal.example/interface/auth/current-cus";
        String cusId = MainApplication.getInstance().getUser_2().getCusId();
        // With an empty cusId no request is sent and the stored user stays as it was.
        if (!TextUtils.isEmpty(cusId)) {
            requestInfo.params.put("cusId", cusId);
            HttpUtil.post(this, MainApplication.httpTools,
                    requestInfo, new HttpUtil.RequestSuccess() {

                        @Override
                        public void onSuccess(String data, Map<String, Object> header) {
                            // The response is parsed with Gson. The user is marked logged in and
                            // replaces the user held by MainApplication.
                            UserResponse userResponse = GsonUtil.getInstance().fromJson(data, UserResponse.class);
                            User user = userResponse.getCus();
                            user.setLogin(true);
                            MainApplication.getInstance().setUser(user);
                        }

                        @Override
                        public void onError() {

                        }

                        @Override
                        public void onFinish() {

                        }
                    });
        }
    }
}
