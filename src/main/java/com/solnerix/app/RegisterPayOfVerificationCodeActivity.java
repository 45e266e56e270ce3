/*
 * Screen that sends an SMS code to the current user's phone, checks the typed code with the
 * server, and on success opens RegisterPayOfSetPwdActivity with the code and title. After a code
 * is sent, a Timer posts one message per second to the Handler, which shows a countdown on the
 * send button and keeps it unclickable until the count reaches zero. Whatever the next screen
 * returns, this screen closes: OK is passed on as OK, and a cancel is passed on as cancel. The
 * close icon, the back key and a cancelled next screen all set the same "isFinish"="NO" extra.
 */
package com.solnerix.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.midalor.app.MainApplication;
import com.midalor.app.MyBaseActivity;
import com.midalor.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterPayOfVerificationCodeActivity extends MyBaseActivity implements View.OnClickListener
{
    /**
     * Tag for logging the raw server response in both request callbacks.
     */
    private static final String TAG = "PayOfVerificationCode";
    private TextView tv_title;
    private String title;
    private TextView tv_phone;
    /**
     * Read in initView and used only to build the masked number on screen; requests read the phone
     * from the user object again.
     */
    private String cus_phone;
    private EditText et_vailcode;
    private Button btn_sms_code;
    private TextView tv_service_phone_number;

    @Override
    protected int setContent() {
        return R.layout.activity_register_pay_verification_code;
    }

    @Override
    protected void sendIntent(Intent intent) {

    }

    @Override
    protected String setTitleStr() {
        return null;
    }

    @Override
    protected void getContent(View contentView) {
        hideBaseTitleRelative();
        initView();
    }

    /**
     * A new Timer is made for each successful code request. It is cancelled when another request
     * succeeds, when the countdown reaches zero, and in onDestroy.
     */
    private Timer timer;
    /**
     * When true, a positive tick puts the button back to its ready state instead of showing the
     * remaining seconds.
     */
    private boolean timecancel = false;
    /**
     * Request code for the set-password screen; onActivityResult does not compare it, so any
     * returned result closes this screen.
     */
    private static final int REGISTER_NEXT = 1000;

    /**
     * A Handler built without a Looper binds to the thread that creates the activity, so ticks
     * posted from the Timer thread update the button on that thread.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // msg.what holds the seconds left: the first tick sends 60 and later ticks send 59, 58
            // and so on down to 1. The tick after that sends 0 and takes the else branch, about 60
            // seconds after the code was sent.
            if (msg.what > 0)
            {
                if (timecancel)
                {
                    btn_sms_code.setText("获取验证码");
                    btn_sms_code.setClickable(true);
                    btn_sms_code.setBackgroundResource(R.drawable.bg_btn);
                }else{
                    btn_sms_code.setText(msg.what + "秒后重发");
                    btn_sms_code.setClickable(false);
                    btn_sms_code.setBackgroundResource(R.drawable.bg_cancel_btn);
                }

            } else
            {
                // Stops the Timer. Without this, the counter would keep going negative and this
                // branch would run again every second.
                timer.cancel();
                btn_sms_code.setText("获取验证码");
                btn_sms_code.setClickable(true);
                btn_sms_code.setBackgroundResource(R.drawable.bg_btn);
            }
        }
    };

    private void initView() {
        // Kept so it can be passed on to the set-password screen.
        title = getIntent().getStringExtra("title");
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(title);

        View iv_close = findViewById(R.id.iv_close);
        iv_close.setOnClickListener(this);
        View btn_next = findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
        et_vailcode = (EditText) findViewById(R.id.et_vailcode);
        btn_sms_code = (Button) findViewById(R.id.btn_sms_code);
        btn_sms_code.setOnClickListener(this);
        tv_service_phone_number = (TextView) findViewById(R.id.tv_service_phone_number);
        tv_service_phone_number.setOnClickListener(this);

        tv_phone = (TextView) findViewById(R.id.tv_phone);
        cus_phone = MainApplication.getInstance().getUser_2().getCusPhone();
        // Keeps the first three characters and everything from index 7 on, so "13812345678" shows
        // as "138****5678". The phone must have at least 7 characters, or substring throws.
        tv_phone.setText(cus_phone.substring(0,3) + "****" + cus_phone.substring(7));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                Intent intent = new Intent();
                // Every cancel path (here, onBackPressed and a cancelled next screen) sets this
                // same extra.
                intent.putExtra("isFinish","NO");
                setResult(RESULT_CANCELED,intent);
                finish();
                break;
            case R.id.btn_next:
                checkValicode();
                break;
            case R.id.tv_service_phone_number:
                // Removes hyphens from the displayed number before building the tel: URI, so
                // "400-123-4567" becomes "4001234567". ACTION_DIAL opens the dialer with the
                // number filled in and does not place the call.
                String phone_number = tv_service_phone_number.getText().toString().replaceAll("-", "");
                Intent intent2 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone_number));
                startActivity(intent2);
                break;
            case R.id.btn_sms_code:
                getCode();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("isFinish","NO");
        setResult(RESULT_CANCELED,intent);
        finish();
    }

    /**
     * Asks the server to send a code, sending isVailExist as "false". Only a response whose
     * "success" is true starts the countdown.
     */
    private void getCode() {
        Map<String,String> map = new HashMap<>();
        map.put("phone",MainApplication.getInstance().getUser_2().getCusPhone());
        map.put("isVailExist","false");
        OkHttpClientManager.postAsyn(this, "https://www.pay-service.example/interface/customer/code", new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                Log.i(TAG, response);
                try {
                    JSONObject object = new JSONObject(response);
                    // If "success" is missing or the body is not JSON, a JSONException is thrown;
                    // it is only printed, and no countdown starts.
                    boolean result = object.getBoolean("success");
                    if (!result) {
                        Toast.makeText(RegisterPayOfVerificationCodeActivity.this, object.getString("msg"),Toast.LENGTH_SHORT).show();
                    } else {
                        // Cancels any running countdown first, so two Timers never write to the
                        // button at the same time.
                        if (timer != null) {
                            timer.cancel();
                        }
                        timer = new Timer();
                        TimerTask task = new TimerTask() {
                            // Each task has its own counter, so every successful request restarts
                            // the countdown at 60.
                            int i = 60;

                            @Override
                            public void run() {
                                Message msg = new Message();
                                msg.what = i--;
                                handler.sendMessage(msg);
                            }
                        };
                        // A delay of 0 shows "60" at once; after that the task runs every 1000 ms.
                        timer.schedule(task, 0, 1000);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },map);

    }

    /**
     * A code that is empty after trimming is rejected here, without a request. A server rejection
     * shows the server's "msg"; a network error or a bad body shows a fixed toast.
     */
    private void checkValicode() {
        final String valicode = et_vailcode.getText().toString().trim();
        if (TextUtils.isEmpty(valicode)) {
            Toast.makeText(RegisterPayOfVerificationCodeActivity.this, "验证码不能为空",Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String,String> map = new HashMap<>();
        map.put("phone",MainApplication.getInstance().getUser_2().getCusPhone());
        map.put("valicode",valicode);
        OkHttpClientManager.postAsyn(this, "https://www.pay-service.example/interface/rxf/checkValicode", new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(RegisterPayOfVerificationCodeActivity.this, "网络错误，请重试",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                Log.i(TAG, response);
                try {
                    JSONObject object = new JSONObject(response);
                    boolean result = object.getBoolean("success");
                    if (!result) {
                        Toast.makeText(RegisterPayOfVerificationCodeActivity.this, object.getString("msg"),Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(RegisterPayOfVerificationCodeActivity.this, RegisterPayOfSetPwdActivity.class);
                        // The code that was checked is passed on, so the next screen can send it
                        // again.
                        intent.putExtra("valicode",valicode);
                        intent.putExtra("title",title);
                        startActivityForResult(intent, REGISTER_NEXT);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(RegisterPayOfVerificationCodeActivity.this, "数据异常，请重试",Toast.LENGTH_SHORT).show();
                }
            }
        },map);
    }

    /**
     * Every result closes this screen. A result code other than OK or CANCELED finishes the screen
     * without setting a new result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
        }else if (resultCode == RESULT_CANCELED) {
            Intent intent = new Intent();
            intent.putExtra("isFinish","NO");
            setResult(RESULT_CANCELED, intent);
        }
        finish();
    }
}
