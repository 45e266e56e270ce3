/*
 * Logs the user in with a phone number and an SMS code, then loads the data the rest of the app
 * needs before it returns RESULT_OK. getSmsCode asks the server for a code and drives a 60-second
 * countdown on the "get code" view: a Timer thread posts ticks to a Handler, which updates the
 * view on the main thread. verifyLogin posts the phone, code and device details, stores the
 * returned user in MainApplication and in SharedPreferences, and then runs updateCommunityList,
 * locate and either saveDoorOfBluetoothData or RegisterSuccssActivity in sequence. One progress
 * dialog stays open across that chain, and each end point dismisses it. Failures after login call
 * finish() without setting RESULT_OK.
 */
package com.solnerix.app;

import Config.BasePathConstants;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.ext.RequestInfo;
import com.google.gson.Gson;
import com.midalor.app.MainApplication;
import com.midalor.app.MyBaseActivity;
import com.midalor.entity.CusCommunityResponse;
import com.midalor.entity.DoorLocksResponse;
import com.midalor.entity.User;
import com.midalor.entity.UserResponse;
import com.midalor.util.HttpUtil;
import com.midalor.util.OkHttpClientManager;
import com.midalor.view.CustomProgress;
import com.solnerix.business.util.GsonUtil;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import util.SharedPreferencesUtil;
import util.ToolUtils;

/**
 * Layout, title and view setup come from the overridden hooks setContent, setTitleStr and
 * getContent.
 */
public class LoginActivity extends MyBaseActivity implements View.OnClickListener {

    //忘记密码
    private TextView forgetPassWordTV;

    //登陆
    private Button loginBTN;

    //注册
    private Button goRegisterBTN;

    //输入账户
    private EditText enterAccountET;

    //输入验证码
    private EditText enterPassWordET;

    //获取验证码
    private TextView tvGetCode;
    /**
     * A new Timer is created for each successful code request; onDestroy cancels the current one.
     */
    private Timer timer;
    /**
     * Read only by the handler; while it is false, each positive tick shows the remaining seconds.
     */
    private boolean timecancel=false;
    /**
     * Shown in verifyLogin and left open through the community and lock requests that follow a
     * successful login.
     */
    private CustomProgress dialog;
    @Override
    protected int setContent() {
        return R.layout.activity_login;
    }

    @Override
    protected String setTitleStr() {
        return "登录";
    }

    @Override
    protected void getContent(View view) {
        // 获取验证码
        tvGetCode= (TextView) findViewById(R.id.tv_get_code);
        // The get-code, login, register and forget-password views all route through onClick.
        tvGetCode.setOnClickListener(this);
        enterAccountET = (EditText) findViewById(R.id.enter_account);

        enterPassWordET = (EditText) findViewById(R.id.enter_password);

        forgetPassWordTV = (TextView) findViewById(R.id.forget_password);

        loginBTN = (Button) findViewById(R.id.login_BTN);

        goRegisterBTN = (Button) findViewById(R.id.go_register);

        loginBTN.setOnClickListener(this);

        goRegisterBTN.setOnClickListener(this);

        forgetPassWordTV.setOnClickListener(this);
    }

    @Override
    protected void sendIntent(Intent intent) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 获取验证码
            case R.id.tv_get_code:
                getSmsCode();
                break;
            // 登录
            case R.id.login_BTN:
                verifyLogin();
                break;
            case R.id.go_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.forget_password:
                // Passes the extra "type" with the value "forget" to the password screen.
                startActivity(new Intent(this, ForgetPassWordActivity.class).putExtra("type", "forget"));
                break;

            default:
                break;
        }
    }

    /**
     * 登陆
     */
    private void verifyLogin() {
        // Both inputs are trimmed, so input of spaces only counts as empty.
        String enterAccount = enterAccountET.getText().toString().trim();

        String enterPassWord = enterPassWordET.getText().toString().trim();

        if (TextUtils.isEmpty(enterAccount)) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(enterPassWord)) {
            Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
        } else {
            RequestInfo requestInfo=new RequestInfo();
            requestInfo.url= "https://www.service-host.example/interface/auth/login";
            requestInfo.params.put("cusPhone",enterAccount);
            requestInfo.params.put("validcode",enterPassWord);
            requestInfo.params.put("mobileType","ANDROID");
            // The device id and Build.MODEL are sent with the phone and code, together with the
            // fixed mobileType "ANDROID".
            requestInfo.params.put("mobileCode",ToolUtils.getDeviceid(this));
            requestInfo.params.put("terminalName", Build.MODEL);
            // The dialog is not dismissed on success here; it stays open until the post-login
            // chain ends.
            dialog = CustomProgress.show(this, "", true, null);
            HttpUtil.post(this,MainApplication.httpTools,requestInfo,new HttpUtil.RequestSuccess(){

                @Override
                public void onSuccess(String result, Map<String, Object> objMap) {
                    try {
                        JSONObject jsonObject=new JSONObject(result);
                        // A reply without a boolean "result" throws JSONException, and the catch
                        // block dismisses the dialog.
                        if(jsonObject.getBoolean("result")){
                            // The same reply is parsed a second time with Gson to get the typed
                            // user.
                            UserResponse userResponse= GsonUtil.getInstance().fromJson(result,UserResponse.class);
                            User user=userResponse.getCus();
                            user.setLogin(true);
                            MainApplication.getInstance().setUser(user);
                            // LocAddActivity.getData reads back the cusId saved under "cusId";
                            // "isLogin" marks the session as logged in.
                            SharedPreferencesUtil.saveData(LoginActivity.this, "loginToken", user.getLoginToken());
                            SharedPreferencesUtil.saveData(LoginActivity.this, "cusId", user.getCusId());
                            SharedPreferencesUtil.saveData(LoginActivity.this,"isLogin",true);
                            // Login is not finished yet: the result is reported only after the
                            // community list and the following steps succeed.
                            updateCommunityList();
                        }else{
                            if(dialog!=null){
                                dialog.dismiss();
                            }
                            Toast.makeText(LoginActivity.this,jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        if(dialog!=null){
                            dialog.dismiss();
                        }
                        e.printStackTrace();
                    }

                }
                @Override
                public boolean onFailure(String errorCode, Map<String, Object> objMap) {
                    if(dialog!=null){
                        dialog.dismiss();
                    }
                    // If objMap has no "msg", the null is concatenated with "" and the toast shows
                    // "null".
                    Toast.makeText(LoginActivity.this,objMap.get("msg")+"", Toast.LENGTH_SHORT).show();
                    return super.onFailure(errorCode, objMap);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1000 is the one locate uses to start RegisterSuccssActivity; only RESULT_OK
        // from it ends login with OK.
        if(requestCode==1000){
            if(resultCode==RESULT_OK){
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    private void updateCommunityList() {

        Map<String, String> params = new HashMap<>();
        // Runs only after setUser in verifyLogin, using the cusId of the user held in
        // MainApplication.
        params.put("cusId",  MainApplication.getInstance().getUser_2().getCusId());
        OkHttpClientManager.postAsyn(this, "https://www.service-host.example/interface/community/cus-community-list",
                new OkHttpClientManager.ResultCallback<CusCommunityResponse>() {
                    @Override
                    public void onResponse(CusCommunityResponse response) {
                        if (response.isResult()) {
                            // The list is stored before locate reads it back from MainApplication.
                            MainApplication.getInstance().setCommunityList(response.getData());

                            locate();
                        } else {
                            if(dialog!=null){
                                dialog.dismiss();
                            }
                            Toast.makeText(LoginActivity.this, response.getMsg(), Toast.LENGTH_LONG).show();
                            // Finishing without setResult leaves the default RESULT_CANCELED for
                            // the caller.
                            finish();
                        }
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        if(dialog!=null){
                            dialog.dismiss();
                        }
                        Toast.makeText(LoginActivity.this, "连接服务器失败", Toast.LENGTH_LONG).show();
                        finish();
                    }
                }, params);

    }


    private void locate() {

        // The first community becomes the current one; a null or empty list clears the current
        // community to null.
        List<CusCommunityResponse.CusCommunity> commnunityList = MainApplication.getInstance().getCommunityList();
        if (commnunityList == null || commnunityList.size() == 0) {
            MainApplication.getInstance().setCommunityInfo(null);
        } else {
            int size = commnunityList.size();
            if (size >= 1) {
                MainApplication.getInstance().setCommunityInfo(commnunityList.get(0));
            }
        }
        boolean isbind= MainApplication.getInstance().getUser_2().isBindState();
        // The notice flag defaults to true when it was never saved, so an unbound user is sent to
        // RegisterSuccssActivity unless the flag was stored as false.
        boolean isNeedBandingaddress=(Boolean) SharedPreferencesUtil.getData(this, BasePathConstants.BANDING_NOTICE_STATUS,true);
        // A bound user, or one whose notice flag is false, goes straight to loading the lock list.
        if(isbind||!isNeedBandingaddress){

            saveDoorOfBluetoothData();
        }else{
            if(dialog!=null){
          dialog.dismiss();
        }
            // The dialog is dismissed before leaving, and the result comes back through
            // onActivityResult with code 1000.
            Intent intent=new Intent(LoginActivity.this,RegisterSuccssActivity.class);
            intent.putExtra("isLogin",true);
            startActivityForResult(intent,1000);

    }
    }
    /**
     * 保存门锁列表
     */
    private void saveDoorOfBluetoothData() {
        Map<String,String> map=new HashMap<>();
        map.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
        // Fetches the customer's bound lock list as raw JSON.
        OkHttpClientManager.postAsyn(this, "https://www.service-host.example/interface/lock/bind-node-lock", new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                if(dialog!=null){
                    dialog.dismiss();
                }
                Toast.makeText(LoginActivity.this, "连接服务器失败", Toast.LENGTH_LONG).show();
                finish();
            }

            @Override
            public void onResponse(String response) {
                Log.i("result----",response);
                Gson gson = MainApplication.getInstance().getGson();
                DoorLocksResponse doorLocksResponse=gson.fromJson(response, DoorLocksResponse.class);

                if (doorLocksResponse.isResult()){
                    if(dialog!=null){
                        dialog.dismiss();
                    }
                    // The raw reply string is stored under "doorLockList" rather than the parsed
                    // object.
                    SharedPreferencesUtil.saveData(LoginActivity.this, "doorLockList", response);

                    setResult(RESULT_OK);
                    finish();
                } else {
                    if(dialog!=null){
                        dialog.dismiss();
                    }
                    // If the reply has no readable "msg", the toast shows an empty string.
                    String msg = "";
                    try {
                        msg = new JSONObject(response).optString("msg");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        } ,
                map);
    }

    /**
     * The Handler is created with the activity on the main thread, so ticks sent from the Timer
     * thread update the view there.
     */
    private Handler handler=new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Ticks run 60 down to 1 and show "N秒后重发" (resend in N seconds) with the view
            // disabled; the tick at 0, about 60 s after the start, cancels the timer and restores
            // the view.
            if(msg.what>0){
                if(timecancel){
                    tvGetCode.setText("获取验证码");
                    tvGetCode.setClickable(true);
                    tvGetCode.setTextColor(getResources().getColor(R.color.app_main_color));
                }else{
                    tvGetCode.setText(msg.what+"秒后重发");
                    tvGetCode.setClickable(false);
                    tvGetCode.setTextColor(Color.parseColor("#909090"));
                }
            }else{
                // Cancelling from the final tick stops further runs that would send negative
                // counts.
                timer.cancel();
                tvGetCode.setText("获取验证码");
                tvGetCode.setClickable(true);
                tvGetCode.setTextColor(getResources().getColor(R.color.app_main_color));
            }
        };
    };

    private void getSmsCode(){
        String phoneNum = enterAccountET.getText().toString().trim();

        // Unlike verifyLogin, this also checks the phone format with isMobileNO before sending.
        if (TextUtils.isEmpty(phoneNum)) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
        }  else if (!ToolUtils.isMobileNO(phoneNum)) {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
        } else {
            RequestInfo requestInfo = new RequestInfo();
            // No progress dialog is shown for the code request.
            requestInfo.url = "https://www.service-host.example/interface/send-validcode";
            requestInfo.params.put("cusPhone",phoneNum);
            HttpUtil.post(this, MainApplication.httpTools, requestInfo, new HttpUtil.RequestSuccess() {

                @Override
                public void onSuccess(String result, Map<String, Object> objMap) {

                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // When result is false, the server's msg is shown and no countdown starts.
                        if (!jsonObject.getBoolean("result")){

                            Toast.makeText(LoginActivity.this,jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();

                        } else {
                            // A new Timer is created for each successful code request, after the
                            // previous one is cancelled. The task runs at once and then every
                            // 1000 ms on the Timer thread, and the Handler moves the UI updates
                            // back to the main thread.
                            if (timer != null) {
                                timer.cancel();
                            }
                            timer=new Timer();
                            TimerTask timertask=new TimerTask() {
                                // Each task has its own counter; i-- sends the current value and
                                // then decrements it, so the first run sends 60.
                                int i=60;
                                @Override
                                public void run() {
                                    Message msg= new Message();
                                    msg.what=i--;
                                    handler.sendMessage(msg);
                                }
                            };
                            timer.schedule(timertask, 0, 1000);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onError() {
                    // On a failed request the view is reset and given the bg_btn background,
                    // unlike the handler's reset, which changes the text color.
                    if (timer != null) {
                        timer.cancel();
                    }
                    tvGetCode.setText("获取验证码");
                    tvGetCode.setClickable(true);
                    tvGetCode.setBackgroundResource(R.drawable.bg_btn);
                }

                @Override
                public void onFinish() {

                }
            });
        }
    }


    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        // Clearing queued ticks stops the handler from updating the view after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
