/*
 * Real-name verification screen that sends the user's name and ID card number for the current
 * customer. An LzxValidator requires the name and requires the ID to match an 18-character
 * pattern, and it reports its result to validateResultChanged, which turns the finish button on or
 * off. The finish button posts the trimmed fields while a progress dialog is shown. On success a
 * toast is shown and the screen returns OK and closes; on failure the server's "msg" is shown and
 * the screen stays open.
 */
package com.solnerix.app;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.midalor.app.MainApplication;
import com.midalor.app.MyBaseActivity;
import com.midalor.util.OkHttpClientManager;
import com.midalor.validation.LzxValidateField;
import com.midalor.validation.LzxValidateResult;
import com.midalor.validation.LzxValidator;
import com.midalor.view.CustomProgress;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterToSinaActivity extends MyBaseActivity implements View.OnClickListener, LzxValidator.OnValidateResultChanged {
    private EditText et_id;
    private EditText et_name;
    private Button btn_finish;
    /**
     * Holds both field rules and calls back into this activity when the overall result changes.
     */
    private LzxValidator validator;
    /**
     * Set on each submit and dismissed in both request callbacks.
     */
    private CustomProgress dialog;

    @Override
    protected int setContent() {
        return R.layout.activity_register_to_sina;
    }

    @Override
    protected void sendIntent(Intent intent) {

    }

    @Override
    protected String setTitleStr() {
        return "实名认证";
    }

    @Override
    protected void getContent(View contentView) {
        initView();
    }

    private void initView() {
        et_id = (EditText) findViewById(R.id.et_id);
        et_name = (EditText) findViewById(R.id.et_name);
        btn_finish = (Button) findViewById(R.id.btn_finish);
        btn_finish.setOnClickListener(this);
        initValidation();
    }

    private void initValidation() {
        validator = new LzxValidator();
        validator.setOnValidateResultChanged(this);
        validator.addEditText(et_name).required("姓名不能为空");
        LzxValidateField idField = validator.addEditText(et_id);
        idField.required("身份证号不能为空");
        // The pattern needs 18 characters: a digit 1 to 9, five digits, a year starting with 19 or
        // 20 plus two digits, a month from 01 to 12, a day from 01 to 31, three digits, and a
        // final digit or x/X. A month of 13 fails, but day 31 is accepted in any month.
        idField.regex("^[1-9]\\d{5}((19)|(20))\\d{2}((0[1-9])|(1[0-2]))(0[1-9]|[1-2]\\d|3[01])\\d{3}[0-9xX]$", null, false, "身份证号码格式错误");
        validator.check();
    }

    @Override
    public void onClick(View v) {
        if (v == btn_finish) {
            register2Sina();
        }
    }

    private void register2Sina() {
        dialog = CustomProgress.show(this, "", true, null);
        // Values are trimmed before sending, so leading or trailing spaces never reach the server.
        final String name = et_name.getText().toString().trim();
        String id = et_id.getText().toString().trim();

        Map<String, String> map = new HashMap<>();
        map.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
        map.put("cusName", name);
        map.put("cusIdcard", id);
        OkHttpClientManager.postAsyn(this, "https://www.community-service.example/interface/auth/cus-real-name", new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                dialog.dismiss();
            }

            @Override
            public void onResponse(String response) {
                Log.i("result----", response);
                dialog.dismiss();
                try {
                    JSONObject object = new JSONObject(response);
                    boolean result = object.getBoolean("result");
                    if (result) {
                        Toast.makeText(RegisterToSinaActivity.this, "实名认证成功", Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // The empty-string prefix turns the message into a string even when it is
                        // an empty value.
                        Toast.makeText(RegisterToSinaActivity.this, "" + object.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // The dialog is already dismissed; a bad body shows no toast and the screen
                    // stays open.
                    e.printStackTrace();
                }
            }
        }, map);
    }

    @Override
    public void validateResultChanged(LzxValidateResult result) {
        // This depends on the order of the LzxValidateResult constants: anything declared after
        // RUNTIME disables the button, and RUNTIME or anything before it enables it.
        if (result.ordinal() > LzxValidateResult.RUNTIME.ordinal()) {
            btn_finish.setEnabled(false);
        } else {
            btn_finish.setEnabled(true);
        }
    }
}
