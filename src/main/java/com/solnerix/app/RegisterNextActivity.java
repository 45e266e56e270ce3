/*
 * Second-step registration screen that takes the phone number from the caller's intent and
 * collects a nickname and a password, with a checkbox that shows or hides the password. After
 * local checks it posts a registration request with the phone and the device identity. On success
 * it sets bindState to false in the "cus" map from the response header and opens the success
 * screen. Tapping the agreement text opens the agreement in a web view.
 */
package com.solnerix.app;

import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.ext.RequestInfo;
import com.midalor.app.MainApplication;
import com.midalor.app.MyBaseActivity;
import com.midalor.util.HttpUtil;

import java.util.Map;

import util.ToolUtils;

/**
 * 下一步
 *
 */
public class RegisterNextActivity extends MyBaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {


    private EditText rNameET, rPasswordET;
    private CheckBox rEyesCB;
    private String phoneNum;//手机号
    private Button rComplateBTN;
    private TextView registerTexttv;

    @Override
    protected int setContent() {
        return R.layout.activity_register_next;
    }

    @Override
    protected String setTitleStr() {
        return "注册";
    }

    @Override
    protected void getContent(View view) {
        // The intent extra is the only source of the phone number on this screen, because the
        // layout has no phone field.
        phoneNum = getIntent().getStringExtra("phoneNum");
        rNameET = (EditText) view.findViewById(R.id.nameET);
        rPasswordET = (EditText) view.findViewById(R.id.passwordET);
        rEyesCB = (CheckBox) view.findViewById(R.id.eyesCB);
        rEyesCB.setOnCheckedChangeListener(this);
        rComplateBTN = (Button) view.findViewById(R.id.complateBTN);
        rComplateBTN.setOnClickListener(this);
        registerTexttv = (TextView) view.findViewById(R.id.register_text);
        String string = "点击完成视为您阅读并同意<font color='red'>《使用协议和隐私条款》</font>";
        registerTexttv.setText(Html.fromHtml(string));
        registerTexttv.setOnClickListener(this);
    }

    @Override
    protected void sendIntent(Intent intent) {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Reads the checkbox itself, which matches isChecked. The hide-returns transformation
        // shows the password as plain text, and the password transformation masks it.
        if (rEyesCB.isChecked()) {
            rPasswordET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            rPasswordET.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.complateBTN:
                String nikeName = rNameET.getText().toString().trim();
                String pwd = rPasswordET.getText().toString();
                // Checks run in order: nickname, then non-empty password, then ToolUtils.passWord.
                // The first failure toasts and skips submit.
                if (TextUtils.isEmpty(nikeName)) {
                    Toast.makeText(this, "请输入正确的昵称", Toast.LENGTH_SHORT).show();
                    break;
                } else if (TextUtils.isEmpty(pwd)) {
                    Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
                    break;
                } else if (!ToolUtils.passWord(pwd)) {
                    Toast.makeText(this, "密码长度不能小于6位", Toast.LENGTH_SHORT).show();
                    break;
                }
                submit(nikeName, pwd, phoneNum);
                break;
            case R.id.register_text:
                Intent intent = new Intent(RegisterNextActivity.this,
                        WebViewActivity.class);
                intent.putExtra("title", "用户协议");
                intent.putExtra("url",  "https://www.portal.example/interface/auth/agreement");
                startActivity(intent);
                break;
        }
    }

    /**
     * 提交数据
     */
    private void submit(String usname, String pwd, String phone) {
        // Unlike the one-page form, this request sends no SMS code. The device is identified
        // through the mobileType and mobileCode parameters.
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.url = "https://www.service.example/interface/customer/sina_register";
        requestInfo.params.put("cusLogName", usname);
        requestInfo.params.put("cusPhone", phone);
        requestInfo.params.put("cusPassword", pwd);
        requestInfo.params.put("mobileType", "ANDROID");
        requestInfo.params.put("mobileCode", ToolUtils.getDeviceid(this));
        HttpUtil.post(RegisterNextActivity.this, MainApplication.httpTools, requestInfo, new HttpUtil.RequestSuccess() {

            @Override
            public void onSuccess(String data, Map<String, Object> header) {
                // The header's "cus" entry is cast to a mutable map and changed in place. Any
                // holder of that same map sees bindState become false.
                Map<String, Object> data2 = (Map<String, Object>) header.get("cus");
                data2.put("bindState", false);
                Intent intent = new Intent(RegisterNextActivity.this,
                        RegisterSuccssActivity.class);
                // Started without a request code, so this screen stays beneath the success screen
                // and gets no result back.
                startActivity(intent);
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
