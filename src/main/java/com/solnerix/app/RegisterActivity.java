/*
 * Collects a nickname, phone number, SMS code and a password typed twice, and checks them on the
 * device before posting a registration request. On success it saves the returned login token and
 * starts an automatic-login request, which then opens the success screen for a result. A separate
 * path asks for an SMS code. When the server accepts, a one-second Timer posts a falling count to
 * the main-thread handler, which relabels and locks the code button until the count reaches zero.
 * The timer, handler and progress dialog are shared by these callbacks, so onDestroy cancels the
 * timer and clears queued messages before any late tick can touch the views.
 */
package com.solnerix.app;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.ext.RequestInfo;
import com.midalor.app.MainApplication;
import com.midalor.app.MyBaseActivity;
import com.midalor.util.HttpUtil;
import com.midalor.view.CustomProgress;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import util.SharedPreferencesUtil;
import util.ToolUtils;

/**
 * Registration screen whose click handling is routed through onClick by view id: the code button,
 * the register button and the agreement text.
 */
public class RegisterActivity extends MyBaseActivity implements
        View.OnClickListener {

    private EditText phoneNumEdt, smsNumEdt, rPasswordET, rPasswordETOnce, rNameET;
    private Button getSmsCodeBtn, registerBTN;
    private CheckBox check_box_ment;
    private String phoneNum;// 手机号
    private Timer timer;//计时设置
    /**
     * When true, a positive tick restores the button instead of showing the countdown, so the
     * countdown can be ended before it reaches zero.
     */
    private boolean timecancel = false;//倒计时终止
    private TextView registerTV;
    private CustomProgress dialog;

    /**
     * Built with no Looper argument while the activity is constructed, so it binds to the main
     * thread. The Timer thread only sends messages, and every view update here runs on the UI
     * thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // msg.what carries the seconds left. Values 60 down to 1 show the countdown and
            // disable the button, and 0 ends it. The first tick carries 60 at once, and the tick
            // carrying 0 arrives about 60 seconds later.
            if (msg.what > 0) {
                if (timecancel) {
                    getSmsCodeBtn.setText("获取验证码");
                    getSmsCodeBtn.setClickable(true);
                    getSmsCodeBtn.setBackgroundResource(R.drawable.bg_btn);
                } else {
                    getSmsCodeBtn.setText(msg.what + "秒后重发");
                    getSmsCodeBtn.setClickable(false);
                    getSmsCodeBtn.setBackgroundResource(R.drawable.bg_cancel_btn);
                }
            } else {
                // Stopping the timer at zero keeps the task from going on to send negative counts.
                timer.cancel();
                getSmsCodeBtn.setText("获取验证码");
                getSmsCodeBtn.setClickable(true);
                getSmsCodeBtn.setBackgroundResource(R.drawable.bg_btn);
            }
        }
    };

    protected int setContent() {
        return R.layout.activity_register;
    }

    @Override
    protected String setTitleStr() {
        return "注册";
    }

    @Override
    protected void getContent(View view) {
        // Registration reads the phone from the edit field, not from this extra.
        phoneNum = getIntent().getStringExtra("phoneNum");
        rNameET = (EditText) view.findViewById(R.id.enter_nickname);
        phoneNumEdt = (EditText) view.findViewById(R.id.enter_phone);
        smsNumEdt = (EditText) view.findViewById(R.id.enter_vailcode);
        getSmsCodeBtn = (Button) view.findViewById(R.id.btn_sms_code);
        rPasswordET = (EditText) view.findViewById(R.id.enter_password_re);
        rPasswordETOnce = (EditText) view
                .findViewById(R.id.enter_password_again_re);
        check_box_ment = (CheckBox) view.findViewById(R.id.check_box_ment);

        registerBTN = (Button) view.findViewById(R.id.registerBTN);
        registerBTN.setOnClickListener(this);
        registerTV = (TextView) view.findViewById(R.id.registerTV);
        // Html.fromHtml turns the font tag into a red span over the agreement title.
        String string = "<font color='red'>《使用协议和隐私条款》</font>";
        registerTV.setText(Html.fromHtml(string));
        registerTV.setOnClickListener(this);

        getSmsCodeBtn.setOnClickListener(this);
    }

    @Override
    protected void sendIntent(Intent data) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 is the request code used when auto2Login opens the success screen. An OK result
        // from there is passed on to this screen's caller, and this screen closes.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sms_code:
                getSmsCode();
                break;
            case R.id.registerBTN:
                // Only the nickname, password, confirmation and agreement box are checked, in that
                // order. The first failure shows a toast and breaks out of the switch, so submit
                // is skipped. The phone and code go to the server exactly as typed.
                String phoneNumEdtStr = phoneNumEdt.getText().toString();
                // 昵称
                String nikeName = rNameET.getText().toString().trim();
                // 密码
                String pwd = rPasswordET.getText().toString();
                // 密码确认
                String pwdagin = rPasswordETOnce.getText().toString();
                // 验证码
                String smsNumEdtstr = smsNumEdt.getText().toString();
                if (TextUtils.isEmpty(nikeName)) {
                    Toast.makeText(this, "昵称不能为空", Toast.LENGTH_SHORT)
                            .show();
                    break;
                } else if (TextUtils.isEmpty(pwd)) {
                    Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
                    break;
                } else if (!ToolUtils.passWord(pwd)) {
                    Toast.makeText(this, "密码长度不能小于6位", Toast.LENGTH_SHORT).show();
                    break;
                } else if (!pwdagin.equals(pwd)) {
                    Toast.makeText(this, "两次密码不一致", Toast.LENGTH_SHORT).show();
                    break;
                } else if (!check_box_ment.isChecked()) {
                    Toast.makeText(this, "请阅读并同意《使用协议和隐私条款》", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Reached only when every check above passed.
                submit(nikeName, pwd, phoneNumEdtStr, smsNumEdtstr);
                break;
            case R.id.registerTV:
                // Opens the agreement page in the app's web view, passing its title and address as
                // extras.
                Intent intent = new Intent(RegisterActivity.this,
                        WebViewActivity.class);
                intent.putExtra("title", "注册协议");
                intent.putExtra("url", "https://www.portal.example/interface/auth/agreement");
                startActivity(intent);
                break;
        }
    }

    /**
     * 注册
     *
     * @param inputUsername 昵称
     * @param inputPwd     密码
     * @param phoneNum          手机号
     * @param smsNum        验证码
     */
    private void submit(String inputUsername, String inputPwd, String phoneNum, String smsNum) {
        // The form carries the account fields, fixed platform and source tags, and the device
        // identity from ToolUtils and Build.BRAND.
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.url = "https://www.service.example/interface/customer/sina_register";
        requestInfo.params.put("cusLogName", inputUsername);
        requestInfo.params.put("cusPhone", phoneNum);
        requestInfo.params.put("cusPassword", inputPwd);
        requestInfo.params.put("validcode", smsNum);
        requestInfo.params.put("platformId", "TWHP");
        requestInfo.params.put("cusSource", "示例之家");
        requestInfo.params.put("deviceType", "ANDROID");
        requestInfo.params.put("deviceCode", ToolUtils.getDeviceid(this));
        requestInfo.params.put("deviceName", android.os.Build.BRAND);
        // Each callback below dismisses the dialog behind a null check, so it closes whichever of
        // success, error or finish fires.
        dialog = CustomProgress.show(this, "", false, null);
        HttpUtil.post(RegisterActivity.this, MainApplication.httpTools,
                requestInfo, new HttpUtil.RequestSuccess() {

                    @Override
                    public void onSuccess(String data,
                                          Map<String, Object> header) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            // On success, customer_data must hold loginToken and cusId. The token
                            // is saved before auto-login starts, so it stays stored even if that
                            // second request fails.
                            boolean success = jsonObject.getBoolean("success");
                            if (success) {
                                JSONObject object = jsonObject.getJSONObject("customer_data");
                                String loginToken = object.getString("loginToken");
                                SharedPreferencesUtil.saveData(RegisterActivity.this, "loginToken", loginToken);
                                String cusId = object.getString("cusId");
                                auto2Login(cusId, loginToken);
                            } else {
                                Toast.makeText(RegisterActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(RegisterActivity.this, "注册失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError() {
                        if (dialog != null) {
                            dialog.dismiss();


                        }
                        Log.i("onError----", "onError");
                    }

                    @Override
                    public void onFinish() {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        Log.i("onFinish----", "onFinish");

                    }
                });
    }

    /**
     * 短信验证码
     */
    private void getSmsCode() {
        // This local variable shadows the phoneNum field. The number is trimmed and must pass
        // ToolUtils.isMobileNO before any request is sent.
        String phoneNum = phoneNumEdt.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNum)) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
        } else if (!ToolUtils.isMobileNO(phoneNum)) {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
        } else {
            RequestInfo requestInfo = new RequestInfo();
            requestInfo.url = "https://www.service.example/interface/customer/code";
            requestInfo.params.put("phone", phoneNum);
            requestInfo.params.put("isVailExist", "true");
            HttpUtil.post(RegisterActivity.this, MainApplication.httpTools,
                    requestInfo, new HttpUtil.RequestSuccess() {

                        @Override
                        public void onSuccess(String data,
                                              Map<String, Object> header) {
                            try {
                                JSONObject jsonObject = new JSONObject(data);
                                boolean success = jsonObject.getBoolean("success");
                                if (success) {

                                    // A cancelled Timer cannot be scheduled again. The old one is
                                    // stopped so two countdowns never feed the same handler, and a
                                    // fresh Timer is created.
                                    if (timer != null) {
                                        timer.cancel();
                                    }
                                    timer = new Timer();
                                    TimerTask task = new TimerTask() {
                                        // The counter belongs to each task, so every new request
                                        // restarts at 60. The post-decrement sends 60, 59 and so
                                        // on, one per run.
                                        int i = 60;

                                        @Override
                                        public void run() {
                                            Message message = new Message();
                                            message.what = i--;
                                            handler.sendMessage(message);
                                        }
                                    };

                                    // A delay of 0 and a period of 1000 ms send the first count
                                    // immediately, then one each second.
                                    timer.schedule(task, 0, 1000);
                                } else {
                                    Toast.makeText(RegisterActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                // A response that cannot be parsed is only logged, and the button
                                // keeps its current state.
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onError() {
                            // A network error stops any countdown and makes the button usable
                            // again straight away.
                            if (timer != null) {
                                timer.cancel();
                            }

                            getSmsCodeBtn.setText("获取验证码");
                            getSmsCodeBtn.setClickable(true);
                            getSmsCodeBtn.setBackgroundResource(R.drawable.bg_btn);
                        }

                        @Override
                        public void onFinish() {

                        }
                    });
        }
    }

    /**
     * 自动登录
     */
    private void auto2Login(String cusId, String loginToken) {
        // Auto-login identifies the device by its id and Build.MODEL.
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.url = "https://www.portal.example/interface/auth/autoLogin";
        requestInfo.params.put("cusId", cusId);
        requestInfo.params.put("mobileType", "ANDROID");
        requestInfo.params.put("mobileCode", ToolUtils.getDeviceid(this));
        requestInfo.params.put("terminalName", android.os.Build.MODEL);
        HttpUtil.post(RegisterActivity.this, MainApplication.httpTools,
                requestInfo, new HttpUtil.RequestSuccess() {

                    @Override
                    public void onSuccess(String data,
                                          Map<String, Object> header) {
                        Intent intent = new Intent(
                                RegisterActivity.this,
                                RegisterSuccssActivity.class);
                        // Opened for a result so onActivityResult can pass the outcome back and
                        // close this screen.
                        startActivityForResult(intent, 1000);
                    }

                    @Override
                    public boolean onFailure(String data, Map<String, Object> header) {
                        // The failure text is read from the header map, and super.onFailure
                        // decides the return value.
                        Toast.makeText(RegisterActivity.this, "" + header.get("msg"), Toast.LENGTH_SHORT).show();
                        return super.onFailure(data, header);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled first so no new ticks are queued. Then every pending message is
        // removed, so the handler touches no views after destruction.
        if (timer != null) {
            timer.cancel();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
