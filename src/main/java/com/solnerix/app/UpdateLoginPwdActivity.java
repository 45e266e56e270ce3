/*
 * Lets the signed-in customer change the login password with an SMS code sent to the phone number
 * shown on screen. Each click first reads the phone, code and new password into fields, then
 * either requests a code or, for the confirm button, trims both password fields, runs the
 * validator and submits only on VALID. The code request starts a 60-step countdown in which a
 * Timer thread posts ticks to a main-thread Handler that disables the send button. The validator's
 * callback also enables or disables the confirm button as the fields change, and a successful
 * change closes the screen.
 */
package com.solnerix.app;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.ext.RequestInfo;
import com.midalor.app.MainApplication;
import com.midalor.app.MyBaseActivity;
import com.midalor.util.HttpUtil;
import com.midalor.validation.LzxValidateField;
import com.midalor.validation.LzxValidateResult;
import com.midalor.validation.LzxValidator;
import com.midalor.view.CustomProgress;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改登录密码
 */
public class UpdateLoginPwdActivity extends MyBaseActivity implements View.OnClickListener,LzxValidator.OnValidateResultChanged {

    private TextView phoneNum_tv;
    private EditText take_code_et;
    private EditText set_newpwd_et;
    private EditText confirm_newpwd_et;
    private Button btn_sms_code;
    private Button sureBTN;
    private CustomProgress dialog;

    /**
     * Filled from the views at the start of every click, so getCode and confirmUpdateLoginPwd send
     * the values present at that tap.
     */
    private String phoneNumber;
    private String code;
    private String newPwd;
    private LzxValidator validator;

    @Override
    protected int setContent() {
        return R.layout.activity_update_login_pwd;
    }

    @Override
    protected String setTitleStr() {
        return "修改登录密码";
    }

    @Override
    protected void getContent(View view) {

        initView();
    }

    private void initView() {

        phoneNum_tv = (TextView) findViewById(R.id.enter_phone);
        // The number shown here from the stored user is later read back from this TextView as the
        // phone posted in both requests.
        String phone = MainApplication.getInstance().getUser_2().getCusPhone();
        phoneNum_tv.setText(phone);
        take_code_et = (EditText) findViewById(R.id.enter_vailcode);
        set_newpwd_et = (EditText) findViewById(R.id.enter_password_re);
        confirm_newpwd_et = (EditText) findViewById(R.id.enter_password_again_re);

        btn_sms_code = (Button) findViewById(R.id.btn_sms_code);
        btn_sms_code.setOnClickListener(this);
        sureBTN = (Button) findViewById(R.id.sureBTN);
        sureBTN.setOnClickListener(this);

        // Called after every findViewById so the validator can attach to the bound EditTexts.
        initValidation();
    }

    private void initValidation(){

        //验证相关
        validator = new LzxValidator();
        validator.setOnValidateResultChanged(this);

        //验证码

        LzxValidateField codeField = validator.addEditText(take_code_et);
        codeField.required("验证码不能为空");
        codeField.minLength(6, "验证码至少需要6位字符");

        //密码
        LzxValidateField newPwdField = validator.addEditText(set_newpwd_et);
        newPwdField.required("新密码不能为空");
        // A 5-character password fails minLength, and a 256-character one fails maxLength.
        newPwdField.minLength(6, "密码至少需要6位字符");
        newPwdField.maxLength(255, "密码最长不超过255个字符");

        //确认密码
        LzxValidateField confirmNewPwdField = validator.addEditText(confirm_newpwd_et);
        confirmNewPwdField.required("确认密码不能为空");
        confirmNewPwdField.maxLength(255, "确认密码最长不超过255个字符");
        // Compared against the new-password field, so the confirm field has no minLength of its
        // own but must equal a value that passes one.
        confirmNewPwdField.sameWith(newPwdField, "两次输入密码不一致");

        // The initial check fires validateResultChanged so sureBTN starts in a state matching the
        // empty fields.
        validator.check();

    }


    @Override
    protected void sendIntent(Intent intent) {

    }

    @Override
    public void onClick(View v) {

        phoneNumber = phoneNum_tv.getText().toString();
        code = take_code_et.getText().toString().trim();
        // Trimmed here, so leading or trailing spaces typed in the password are never sent.
        newPwd = set_newpwd_et.getText().toString().trim();

        switch (v.getId()) {
            //发送验证码
            case R.id.btn_sms_code:
                getCode();
                break;
            case R.id.sureBTN:
                // Writes the trimmed text back into both password fields so the validator's length
                // and equality rules judge exactly what will be submitted; "abc123 " and "abc123"
                // then match.
                set_newpwd_et.setText(newPwd);
                confirm_newpwd_et.setText(confirm_newpwd_et.getText().toString().trim());

                //验证
                LzxValidateResult result = validator.check(this);
                // Only a VALID result submits; any other result stops here.
                if (result == LzxValidateResult.VALID) {
                    confirmUpdateLoginPwd();
                }
                break;
            default:
                break;
        }
    }

    //确认提交修改
    private void confirmUpdateLoginPwd() {
        // Dismissed in onError and at the start of onSuccess; onFinish leaves it alone.
        dialog = CustomProgress.show(this, "", true, null);
        RequestInfo requestInfo = new RequestInfo();

        requestInfo.url = "https://www.account-center.example/interface/customer/changepwd";

        requestInfo.params.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
        requestInfo.params.put("cusPhone",phoneNumber);
        // The trimmed password is posted alongside the phone read from the screen and the trimmed
        // code.
        requestInfo.params.put("cusPassword", newPwd);
        requestInfo.params.put("validCode", code);
        HttpUtil.post(this, MainApplication.httpTools, requestInfo, new HttpUtil.RequestSuccess() {
            @Override
            public void onError() {
                Log.i("onError----", "onError");
                dialog.dismiss();
                Toast.makeText(UpdateLoginPwdActivity.this, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                Log.i("onFinish----", "onFinish");
            }

            @Override
            public void onSuccess(String response, Map<String, Object> result) {
                dialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // This endpoint reports its outcome under "success"; a missing or non-boolean
                    // value raises JSONException, which is only printed.
                    boolean success = jsonObject.getBoolean("success");
                    if(success){
                        Toast.makeText(UpdateLoginPwdActivity.this,"修改密码成功", Toast.LENGTH_SHORT).show();
                        // Closes the screen without setting a result.
                        finish();
                    }else {
                        Toast.makeText(UpdateLoginPwdActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //获取验证码
    private void getCode() {

        // Each tap stores a new Timer here; onError, the zero tick and onDestroy cancel the one
        // this field holds.
        timer = new Timer();
        TimerTask task = new TimerTask() {
            int i = 60;

            @Override
            public void run() {
                Message message = new Message();
                // Post-decrement with zero delay and a 1000 ms period gives the handler 60, 59, …,
                // 1, then 0 roughly 60 seconds later.
                message.what = i--;
                handler.sendMessage(message);

            }
        };
        timer.schedule(task, 0, 1000);
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.url = "https://www.account-center.example/interface/customer/code";
        requestInfo.params.put("phone", phoneNumber);
        requestInfo.params.put("isVailExist", "false");
        HttpUtil.post(this, MainApplication.httpTools, requestInfo, new HttpUtil.RequestSuccess() {
            @Override
            public void onError() {
                // A failed request stops the countdown and resets the button to its original label
                // and background, not the retry label the handler uses.
                timer.cancel();
                btn_sms_code.setText("获取验证码");
                btn_sms_code.setClickable(true);
                btn_sms_code.setBackgroundResource(R.drawable.bg_btn);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(String response, Map<String, Object> result) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.getBoolean("success");
                    // Only a refusal is reported; on success the countdown simply continues.
                    if (!success) {
                        Toast.makeText(UpdateLoginPwdActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * When true, a positive tick restores the send button instead of showing the remaining
     * seconds.
     */
    private boolean timecancel = false;
    private Timer timer;
    /**
     * Receives the Timer thread's ticks on the main thread, where the button can be changed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what > 0) {
                if (timecancel) {
                    btn_sms_code.setText("重新获取");
                    btn_sms_code.setClickable(true);
                    btn_sms_code.setBackgroundResource(R.drawable.bg_btn);
                    Button button = new Button(UpdateLoginPwdActivity.this);
                    button.setBackgroundResource(R.drawable.bg_cancel_btn);
                } else {
                    // Shows the seconds left and blocks taps while the count is positive.
                    btn_sms_code.setText(msg.what + "秒后重发");
                    btn_sms_code.setClickable(false);
                    btn_sms_code.setBackgroundResource(R.drawable.bg_cancel_btn);
                }
            } else {
                // The zero tick ends the countdown and makes the button tappable again.
                timer.cancel();
                btn_sms_code.setText("重新获取");
                btn_sms_code.setClickable(true);
                btn_sms_code.setBackgroundResource(R.drawable.bg_btn);
            }
        }
    };

    @Override
    public void validateResultChanged(LzxValidateResult result) {

        // Enablement depends on enum order: results declared after RUNTIME disable sureBTN, and
        // the rest enable it.
        if(result.ordinal() > LzxValidateResult.RUNTIME.ordinal()){

            sureBTN.setEnabled(false);

        }else {

            sureBTN.setEnabled(true);

        }
    }


    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        // Stops the timer and drops queued ticks so none reaches the views after destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
