/*
 * Second step of binding a bank card: the user requests an SMS code and then submits it. Card
 * details arrive as intent extras, including a serialized bind message. getSmsCode() posts the
 * card details, starts a 60-second countdown on the resend button, and replaces that message with
 * the one the server returns. bindBankCard() posts every field of the current message together
 * with the typed code, and on success sets RESULT_OK and closes. A validator on the code field,
 * requiring text of at least 6 characters, switches the confirm button through
 * validateResultChanged.
 */
package com.solnerix.app;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.midalor.app.MainApplication;
import com.midalor.app.MyBaseActivity;
import com.midalor.entity.BindBankCardNeedResponse;
import com.midalor.util.OkHttpClientManager;
import com.midalor.validation.LzxValidateField;
import com.midalor.validation.LzxValidateResult;
import com.midalor.validation.LzxValidator;
import com.midalor.view.CustomProgress;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class BindInputCodeActivity extends MyBaseActivity implements View.OnClickListener, LzxValidator.OnValidateResultChanged {

    private EditText et_code;
    private Button btn_confirm, btn_sms_code;
    private LzxValidator validator;
    /**
     * Bind data sent by bindBankCard(). It comes first from the intent extra and is replaced by
     * each SMS response that carries data.
     */
    private BindBankCardNeedResponse.BindBankCardMessage message;
    private String bankMobile;
    private String bankCode;
    private String bankCardNo;
    private String bankBranch;
    private String city;
    private String province;
    /**
     * A new timer is created on each SMS request. It is cancelled when the count reaches zero, on
     * request error, or in onDestroy.
     */
    private Timer timer;
    /**
     * When true, the handler resets the resend button on the next tick instead of showing the
     * countdown.
     */
    private boolean timecancel = false;
    /**
     * Progress dialog shown for the bind request and dismissed in both of its callbacks.
     */
    private CustomProgress dialog;

    @Override
    protected int setContent() {
        return R.layout.activity_bind_bankcard_inputcode;
    }

    @Override
    protected String setTitleStr() {
        return "绑定验证码";
    }

    @Override
    protected void getContent(View parentView) {
        // Extras are read before the views are set up.
        initData();
        initView();
    }

    @Override
    protected void sendIntent(Intent intent) {

    }

    private void initData() {
        message = (BindBankCardNeedResponse.BindBankCardMessage) getIntent().getSerializableExtra("message");
        bankMobile = getIntent().getStringExtra("bankMobile");
        bankCode = getIntent().getStringExtra("bankCode");
        bankCardNo = getIntent().getStringExtra("bankCardNo");
        province = getIntent().getStringExtra("province");
        city = getIntent().getStringExtra("city");
        bankBranch = getIntent().getStringExtra("bankBranch");
    }

    private void initView() {
        et_code = (EditText) findViewById(R.id.et_code);

        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(this);

        btn_sms_code = (Button) findViewById(R.id.btn_sms_code);
        btn_sms_code.setOnClickListener(this);

        initValidation();
    }

    private void initValidation() {
        validator = new LzxValidator();
        validator.setOnValidateResultChanged(this);

        LzxValidateField myCode = validator.addEditText(et_code);
        myCode.required("验证码不能为空");
        myCode.minLength(6, "验证码至少6位");

        // Runs an initial check so the confirm button starts in the state that matches the
        // still-empty field.
        validator.check();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sms_code:
                getSmsCode();
                break;
            case R.id.btn_confirm:
                // There is no break here, so it falls through to default, which only breaks.
                bindBankCard();
            default:
                break;
        }
    }

    @Override
    public void validateResultChanged(LzxValidateResult errorLevel) {
        // Any result level ordered after RUNTIME disables confirm, while RUNTIME and the levels
        // before it enable it.
        if (errorLevel.ordinal() > LzxValidateResult.RUNTIME.ordinal()) {
            btn_confirm.setEnabled(false);
        } else {
            btn_confirm.setEnabled(true);
        }
    }

    /**
     * Needs message to be non-null, either from the intent or from an SMS response, because every
     * parameter except the code is read from it.
     */
    private void bindBankCard() {
        dialog = CustomProgress.show(this, "", true, null);

        Map<String, String> map = new HashMap<>();
        map.put("cusId", message.getCusId());
        map.put("bankMobile", message.getBankMobile());
        map.put("bankCode", message.getBankCode());
        map.put("bankCardNo", message.getBankCardNo());
        map.put("bindDateTime", message.getBindDateTime());
        // Non-string getters are turned into text with + "" because the form map holds only
        // strings.
        map.put("bankCardBindState", message.getBankCardBindState() + "");
        map.put("bankCardState", message.getBankCardState() + "");
        map.put("isDefault", message.getIsDefault() + "");
        map.put("tradeNo", message.getTradeNo());
        map.put("sinaCardNo", message.getSinaCardNo());
        map.put("province", message.getProvince());
        map.put("city", message.getCity());
        map.put("bankBranch", message.getBankBranch());
        map.put("ticket", message.getTicket());
        map.put("validCode", et_code.getText().toString().trim());

        OkHttpClientManager.postAsyn(this, "https://www.service-host.example/interface/auth/ binding-check-validCodeode", new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(BindInputCodeActivity.this, "绑卡失败", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }

            @Override
            public void onResponse(String response) {
                Log.i("result-----", response);
                try {
                    // The dialog is dismissed before parsing, so a JSONException still leaves the
                    // screen usable.
                    dialog.dismiss();
                    JSONObject json = new JSONObject(response);
                    if (json.getBoolean("result")) {
                        Toast.makeText(BindInputCodeActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
                        // RESULT_OK tells the calling activity that binding succeeded, before this
                        // screen closes.
                        BindInputCodeActivity.this.setResult(RESULT_OK);
                        BindInputCodeActivity.this.finish();
                    } else {
                        Toast.makeText(BindInputCodeActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, map);
    }

    private void getSmsCode() {
        Map<String, String> map = new HashMap<>();
        map.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
        map.put("bankMobile", bankMobile);
        map.put("bankCode", bankCode);
        map.put("bankCardNo", bankCardNo);
        map.put("province", province);
        map.put("city", city);
        map.put("bankBranch", bankBranch);

        // The countdown starts before the request goes out, so the button is locked while the
        // response is awaited.
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            // secondsLeft lives inside the task, so each new Timer counts from 60 again.
            int secondsLeft = 60;

            @Override
            public void run() {
                Message message = new Message();
                // Sends the current value and then decrements. Ticks carry 60, 59 and so on down
                // to 0, one per second starting at once, so the tick carrying 0 arrives after 60
                // seconds.
                message.what = secondsLeft--;
                // The TimerTask runs on the timer's own thread, and the handler moves the button
                // updates onto the thread that created it.
                handler.sendMessage(message);
            }
        };
        timer.schedule(timerTask, 0, 1000);

        OkHttpClientManager.postAsyn(this, "https://www.service-host.example/interface/auth/ bind-bank-card", new OkHttpClientManager.ResultCallback<BindBankCardNeedResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                // A failed request stops the countdown and reactivates the resend button at once.
                timer.cancel();
                btn_sms_code.setText("重新获取");
                btn_sms_code.setClickable(true);
                btn_sms_code.setBackgroundResource(R.color.loginbg);
            }

            @Override
            public void onResponse(BindBankCardNeedResponse bindBankCardNeedResponse) {
                // A null body or null data keeps the previous message, so a later bind still sends
                // the earlier data.
                if (bindBankCardNeedResponse == null || bindBankCardNeedResponse.getData() == null) {
                    Toast.makeText(BindInputCodeActivity.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                message = bindBankCardNeedResponse.getData();
            }
        }, map);
    }

    /**
     * Receives the countdown values. Above zero it shows the seconds left, or resets the button if
     * timecancel is set. At zero or below it cancels the timer and resets the button.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what > 0) {
                if (timecancel) {
                    btn_sms_code.setText("重新获取");
                    btn_sms_code.setClickable(true);
                    btn_sms_code.setBackgroundResource(R.color.loginbg);
                } else {
                    btn_sms_code.setText(msg.what + "秒后重发");
                    btn_sms_code.setClickable(false);
                    btn_sms_code.setBackgroundResource(R.color.no11_gray);
                }
            } else {
                timer.cancel();
                btn_sms_code.setText("重新获取");
                btn_sms_code.setClickable(true);
                btn_sms_code.setBackgroundResource(R.color.loginbg);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // timer is still null if no code was ever requested.
        if (timer != null) {
            timer.cancel();
        }
        // Removing queued ticks stops the handler from touching views after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
