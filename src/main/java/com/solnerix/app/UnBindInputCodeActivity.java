/*
 * Collects an SMS code and posts a request to unbind a bank card, finishing with RESULT_OK when
 * the server reports success. The card id and a ticket arrive as Intent extras and are read before
 * the views are bound. Tapping the send button posts a code request and starts a 60-step
 * countdown: a Timer thread emits one Message per second to a main-thread Handler, which disables
 * the button and redraws its label. A successful send replaces the stored ticket, so confirm
 * carries the latest one. The validator's result callback enables or disables the confirm button
 * as the code field changes.
 */
package com.solnerix.app;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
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
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解绑输入验证码界面
 */
public class UnBindInputCodeActivity extends MyBaseActivity implements View.OnClickListener,LzxValidator.OnValidateResultChanged{

    /**
     * Both values come from the launching Intent's extras; ticket is also overwritten by a
     * successful send-code response, and whichever value is current is posted on confirm.
     */
    private String bankCardId;
    private String ticket;

    private EditText et_code;
    private Button btn_confirm;
    private Button btn_sms_code;

    /**
     * A new progress dialog is shown for each unbind request and dismissed in both the error and
     * the response callback.
     */
    private CustomProgress dialog;

    //验证
    private LzxValidator validator;

    @Override
    protected int setContent() {
        return R.layout.activity_bind_bankcard_inputcode;
    }

    @Override
    protected String setTitleStr() {
        return "解绑验证码";
    }

    @Override
    protected void getContent(View view) {

        initData();
        initView();

    }

    @Override
    protected void sendIntent(Intent intent) {

    }

    private void initData() {

        bankCardId = getIntent().getStringExtra("bankCardId");
        ticket = getIntent().getStringExtra("ticket");
    }

    private void initView() {

        et_code = (EditText) findViewById(R.id.et_code);

        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(this);

        btn_sms_code = (Button) findViewById(R.id.btn_sms_code);
        btn_sms_code.setOnClickListener(this);

        // Must follow the findViewById calls: the validator attaches to et_code and its callback
        // touches btn_confirm.
        initValidation();
    }

    private void initValidation(){

        //验证相关
        validator = new LzxValidator();
        validator.setOnValidateResultChanged(this);

        //验证码
        LzxValidateField codeField = validator.addEditText(et_code);
        codeField.required("验证码不能为空");
        codeField.minLength(6, "验证码至少6位");

        // One check at startup fires validateResultChanged, so the confirm button's initial state
        // reflects the empty code field.
        validator.check();

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            //获取验证码
            case R.id.btn_sms_code:

                getSmsCode();

                break;

            //确认
            case R.id.btn_confirm:

                unBindBankCard();

                break;

            default:

                break;
        }
    }


    @Override
    public void validateResultChanged(LzxValidateResult result) {

        // Decides by enum position: any result declared after RUNTIME in LzxValidateResult
        // disables confirm, and RUNTIME or anything before it enables it, so reordering that enum
        // changes this behaviour.
        if(result.ordinal() > LzxValidateResult.RUNTIME.ordinal()){

            btn_confirm.setEnabled(false);

        }else {

            btn_confirm.setEnabled(true);

        }
    }

    private void unBindBankCard(){

        // Shown before the request is sent; the callbacks below are where it is dismissed.
        dialog = CustomProgress.show(this, "", true, null);
        //1、向服务端发解绑申请；2、根据返回的结果提示解绑结果
        String url = "https://www.home-service.example/interface/auth/ unbind-card";
        Map<String,String> map = new HashMap<String, String>();
        map.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
        map.put("bankCardId",bankCardId);
        // The code is trimmed, so " 123456 " is sent as "123456".
        map.put("validCode",et_code.getText().toString().trim());
        map.put("ticket",ticket);
        OkHttpClientManager.ResultCallback<String> result = new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(UnBindInputCodeActivity.this,"解绑失败",Toast.LENGTH_SHORT).show();

                dialog.dismiss();
            }

            @Override
            public void onResponse(String response) {
                //判断是否成功，并提示解绑结果，成功后返回上一页
                JSONObject jsonObject;
                try {
                    // Dismissed before parsing so the dialog closes even when the body is not
                    // valid JSON.
                    dialog.dismiss();
                    jsonObject = new JSONObject(response);
                    // getBoolean throws JSONException when "result" is absent or not a boolean,
                    // which lands in the catch and shows the same failure toast.
                    boolean result = jsonObject.getBoolean("result");
                    if (result){
                        Toast.makeText(UnBindInputCodeActivity.this,"解绑成功",Toast.LENGTH_SHORT).show();
                        // Lets the calling screen see through its activity result that the card
                        // was unbound.
                        setResult(RESULT_OK);
                        finish();
                    }else {
                        Toast.makeText(UnBindInputCodeActivity.this,"解绑失败",Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(UnBindInputCodeActivity.this,"解绑失败",Toast.LENGTH_SHORT).show();
                }
            }
        };
        OkHttpClientManager.postAsyn(this, url, result, map);
    }

    //网络请求--获取验证码
    private void getSmsCode(){

        //获取验证码按钮开启60秒倒计时，倒计时内不可重复发送
        String url = "https://www.home-service.example/interface/auth/ unbind-send";
        Map<String,String> map = new HashMap<String, String>();

        map.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
        map.put("bankCardId",bankCardId);

        // Each tap creates a new Timer and stores it here; onError, the handler's zero tick and
        // onDestroy cancel whatever this field holds.
        timer = new Timer();
        TimerTask task = new TimerTask() {
            int i = 60;
            @Override
            public void run() {

                Message message = new Message();
                // The counter is post-decremented and the task runs at once, then every 1000 ms,
                // so the handler receives 60, 59, …, 1 and then 0 about 60 seconds after the tap.
                message.what = i--;
                handler.sendMessage(message);

            }
        };
        timer.schedule(task,0,1000);
        OkHttpClientManager.ResultCallback<String> result = new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // A failed send stops the countdown and makes the button tappable again with the
                // retry label.
                timer.cancel();
                btn_sms_code.setText("重新获取");
                btn_sms_code.setClickable(true);
                btn_sms_code.setBackgroundResource(R.color.loginbg);
            }

            @Override
            public void onResponse(String response) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    boolean result = jsonObject.getBoolean("result");
                    if (result){
                        // The server's "data" value becomes the ticket posted by unBindBankCard.
                        ticket =  jsonObject.getString("data");
                    }else {
                        // On a refused send only the server message is shown; the countdown keeps
                        // running.
                        Toast.makeText(UnBindInputCodeActivity.this,jsonObject.getString("msg") ,Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        OkHttpClientManager.postAsyn(this, url, result, map);
    }

    /**
     * Read by the handler: when true, a positive tick restores the retry button instead of showing
     * the remaining seconds.
     */
    private boolean timecancel = false;
    private Timer timer;
    /**
     * TimerTask runs on the Timer's own thread, so ticks are passed here to change the button on
     * the main thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // msg.what carries the seconds left; any positive value shows "N秒后重发" and blocks
            // clicks.
            if (msg.what > 0){
                if(timecancel){
                    btn_sms_code.setText("重新获取");
                    btn_sms_code.setClickable(true);
                    btn_sms_code.setBackgroundResource(R.color.loginbg);
                }else {
                    btn_sms_code.setText(msg.what+"秒后重发");
                    btn_sms_code.setClickable(false);
                    btn_sms_code.setBackgroundResource(R.color.no11_gray);
                }
            }else {
                // The zero tick ends the countdown and restores the button.
                timer.cancel();
                btn_sms_code.setText("重新获取");
                btn_sms_code.setClickable(true);
                btn_sms_code.setBackgroundResource(R.color.loginbg);
            }

        }
    };



    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        // Cancelling the timer stops new ticks and clearing the queue drops those already posted,
        // so no tick touches the views after destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
