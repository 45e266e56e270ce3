/*
 * Manages the phone numbers bound for express deliveries. getContent sets up the list and its
 * adapter and loads the bound numbers with getData. The bind button opens a popup where the user
 * requests a verification code through getCode, then submits the number and code through addPhone;
 * on success addPhone closes the popup and reloads the list. getCode starts a one-second Timer
 * countdown whose ticks reach the main-thread handler, which relabels btn_code and re-enables it
 * at zero or when the request fails. onDestroy stops the timer and drops pending handler messages.
 */
package com.solnerix.app;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.midalor.adapter.ExpressBindPhoneAdapter;
import com.midalor.app.MainApplication;
import com.midalor.app.MyBaseActivity;
import com.midalor.entity.ExpressPhoneResponse;
import com.midalor.util.NoDoubleClickListener;
import com.midalor.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpressBindPhoneActivity extends MyBaseActivity {
    /**
     * Anchor view that the popup is centred over.
     */
    private RelativeLayout rl;
    private ExpressBindPhoneAdapter adapter;
    private ListView lv_phone;
    /**
     * Starts empty so the adapter has a non-null list before the first reply; getData replaces it.
     */
    private List<ExpressPhoneResponse.ExpressPhone> list = new ArrayList<>();
    private PopupWindow popupWindow;
    private Button btn_bind_new_phone;
    private Timer timer;
    private Button btn_code;

    @Override
    protected int setContent() {
        return R.layout.activity_express_bind_phone;
    }

    @Override
    protected String setTitleStr() {
        return "绑定号码";
    }

    @Override
    protected void getContent(View view) {
        rl = (RelativeLayout) findViewById(R.id.rl);
        findViewById(R.id.btn_bind_new_phone).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                showAddPhonePopwindow();
            }
        });
        lv_phone = (ListView) findViewById(R.id.lv_phone);
        adapter = new ExpressBindPhoneAdapter(this, list);
        lv_phone.setAdapter(adapter);
        // The load starts after the adapter is attached, so the reply always has an adapter to
        // update.
        getData();
    }

    @Override
    protected void sendIntent(Intent intent) {

    }

    private void getData() {
        Map<String, String> map = new HashMap<>();
        // The customer id is sent under the key solnerixUid, as addPhone and getCode also do.
        map.put("solnerixUid", MainApplication.getInstance().getUser_2().getCusId());
        OkHttpClientManager.postAsyn(this, "https://app.service.example:1443/interface/express/express-phone-list", new OkHttpClientManager.ResultCallback<ExpressPhoneResponse>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(ExpressPhoneResponse response) {
                if (response.isSuccess()) {
                    // The field and the adapter both take the new list from the reply.
                    list = response.getPhones();
                    adapter.setList(list);
                } else {
                    Toast.makeText(ExpressBindPhoneActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, map);
    }

    private void showAddPhonePopwindow() {
        // Inflating with a null root and attachToRoot false leaves sizing to the PopupWindow: full
        // width and content height. Its focusable flag lets the EditTexts take keyboard input.
        View popupWindow_view = inflater.inflate(R.layout.add_phone_popwindow, null, false);
        popupWindow = new PopupWindow(popupWindow_view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        //此语句可以解决键盘遮挡输入框的问题
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Each open creates a fresh popup and rebinds btn_code to its button, so the countdown
        // relabels the button in the latest popup.
        popupWindow.showAtLocation(rl, Gravity.CENTER, 0, 0);
        final EditText et_phone = (EditText) popupWindow_view.findViewById(R.id.et_phone);
        final EditText et_code = (EditText) popupWindow_view.findViewById(R.id.et_code);
        btn_code = (Button) popupWindow_view.findViewById(R.id.btn_code);
        btn_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked; any non-empty trimmed text is sent as the number.
                String phoneNum = et_phone.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNum)) {
                    Toast.makeText(ExpressBindPhoneActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    getCode(phoneNum);
                }
            }
        });
        popupWindow_view.findViewById(R.id.btn_add_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNum = et_phone.getText().toString().trim();
                String code = et_code.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNum)) {
                    Toast.makeText(ExpressBindPhoneActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(code)) {
                    Toast.makeText(ExpressBindPhoneActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    // The popup is passed in so the reply dismisses the same popup the user
                    // submitted from, whatever the field holds later.
                    addPhone(phoneNum, code, popupWindow);
                }
            }
        });
        popupWindow_view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the field does not affect an addPhone request already sent, because
                // that request holds its own reference.
                popupWindow.dismiss();
                popupWindow = null;
            }
        });
    }

    private void addPhone(String phoneNum, String code, final PopupWindow popupWindow) {
        Map<String, String> map = new HashMap<>();
        map.put("solnerixUid", MainApplication.getInstance().getUser_2().getCusId());
        map.put("phone", phoneNum);
        map.put("validcode", code);
        OkHttpClientManager.postAsyn(this, "https://app.service.example:1443/interface/express/binding-express-phone", new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    boolean success = object.getBoolean("success");
                    // On success the popup closes and the list reloads; the server's msg is shown
                    // either way, and a failure leaves the popup open for correction.
                    if (success) {
                        popupWindow.dismiss();
                        getData();
                    }
                    Toast.makeText(ExpressBindPhoneActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, map);
    }

    /**
     * msg.what is the number of seconds left. A positive value shows "resend (Ns)" and disables
     * the button; zero cancels the timer and restores it. For example, the first tick carries 60
     * and the tick 60 seconds later carries 0, which resets the button.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what > 0) {
                // When timecancel is true, a positive tick restores the button instead of showing
                // the count.
                if (timecancel) {
                    btn_code.setText("获取验证码");
                    btn_code.setClickable(true);
                    btn_code.setBackgroundResource(R.drawable.express_btn_normal_bg);
                } else {
                    btn_code.setText("重发(" + msg.what + "s)");
                    btn_code.setClickable(false);
                    btn_code.setBackgroundResource(R.drawable.express_btn_pressed_bg);
                }
            } else {
                // Cancelling on the zero tick stops the task before it would send negative counts.
                timer.cancel();
                btn_code.setText("获取验证码");
                btn_code.setClickable(true);
                btn_code.setBackgroundResource(R.drawable.express_btn_normal_bg);
            }
        }
    };
    private boolean timecancel = false;

    private void getCode(String phoneNum) {
        // A new Timer is made on each request; the field points at the latest one, which is the
        // one later cancels stop.
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            // The count lives in the task and is post-decremented, so each tick sends the current
            // value and then lowers it.
            int i = 60;

            @Override
            public void run() {
                // A Message that has been sent cannot be reused while queued, so each tick builds
                // a new one.
                Message msg = new Message();
                msg.what = i--;
                handler.sendMessage(msg);
            }
        };
        // The countdown starts at once, before the server replies, so the button is disabled while
        // the request is in flight.
        timer.schedule(timerTask, 0, 1000);
        Map<String, String> map = new HashMap<>();
        map.put("solnerixUid", MainApplication.getInstance().getUser_2().getCusId());
        map.put("phone", phoneNum);
        OkHttpClientManager.postAsyn(this, "https://app.service.example:1443/interface/express/send-binding-validcode", new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // On a network error the countdown stops and the button is restored at once, with
                // no toast.
                if (timer != null) {
                    timer.cancel();
                }
                btn_code.setText("获取验证码");
                btn_code.setClickable(true);
                btn_code.setBackgroundResource(R.drawable.express_btn_normal_bg);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    boolean success = object.getBoolean("success");
                    // A refused request stops the countdown and re-enables the button; the
                    // server's msg is shown in both cases.
                    if (!success) {
                        if (timer != null) {
                            timer.cancel();
                        }
                        btn_code.setText("获取验证码");
                        btn_code.setClickable(true);
                        btn_code.setBackgroundResource(R.drawable.express_btn_normal_bg);
                    }
                    Toast.makeText(ExpressBindPhoneActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, map);
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled first so no new ticks are queued after the pending ones are
        // removed.
        if (timer != null) {
            timer.cancel();
        }
        // A null token removes every queued tick, so the handler no longer touches btn_code after
        // the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
