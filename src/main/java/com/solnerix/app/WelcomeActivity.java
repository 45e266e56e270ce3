/*
 * Splash screen that runs a chain of network calls before moving on to the guide or main screen.
 * The image request stores the master image and banner urls, then moves to updateUserData on any
 * outcome. A logged-in user is re-authenticated. After that, the door-lock list is fetched in the
 * background while the community list request picks the current community and calls start. start
 * keeps the splash up until at least 3000 ms have passed since onCreate. A failed community
 * request finishes the activity without opening another screen.
 */
package com.solnerix.app;

import Config.BasePathConstants;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.Toast;

import com.android.volley.ext.RequestInfo;
import com.midalor.app.MainApplication;
import com.midalor.entity.CusCommunityResponse;
import com.midalor.entity.DoorLocksResponse;
import com.midalor.entity.User;
import com.midalor.entity.UserResponse;
import com.midalor.util.HttpUtil;
import com.midalor.util.MapWrapper;
import com.midalor.util.OkHttpClientManager;
import com.solnerix.business.util.GsonUtil;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.SharedPreferencesUtil;
import util.ToolUtils;

public class WelcomeActivity extends Activity {

    /**
     * Time in milliseconds when onCreate ran; start measures the splash duration from it.
     */
    private long timeticket;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_welcome);
        // Read before any request starts, so startNow can rely on it whichever callback reaches
        // it. The default true means the guide is shown when nothing has been saved.
        firstBoot = (Boolean) SharedPreferencesUtil.getData(this, BasePathConstants.FIRST_BOOT, true);
        timeticket = System.currentTimeMillis();
        downloadMainImages();

    }


    /**
     * Assigned once in onCreate and read only in startNow.
     */
    private boolean firstBoot;

    private void downloadMainImages(){
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.url =  "https://www.community-app.example/interface/common-img";
        HttpUtil.post(this, MainApplication.httpTools, requestInfo, new HttpUtil.RequestSuccess() {
            @Override
            public void onSuccess(String result , Map<String, Object> map) {
                // Expects a response shaped as data.masterImg (a string) and data.bannerImg (an
                // array of objects, each with a bannerUrl).
                MapWrapper wrapper = MapWrapper.wrap(map);
                wrapper = wrapper.getMap("data");
                String mainImg = wrapper.getString("masterImg");
                MainApplication.getInstance().setMasterImg(mainImg);
                Object[] bannerImgList = wrapper.getArray("bannerImg");
                // Keeps the server's order with one url per banner entry; e.g. two entries give a
                // two-element array.
                String[] banerImgUrls  = new String[bannerImgList.length];
                for (int i =0 ; i < bannerImgList.length ; ++i){
                    banerImgUrls[i] =  MapWrapper.wrap(bannerImgList[i]).getString("bannerUrl");
                }
                MainApplication.getInstance().setBannerUrls(banerImgUrls);
                // Success, failure and error all continue to updateUserData, so the splash moves
                // on even when the images cannot be loaded.
                updateUserData();
            }

            @Override
            public boolean onFailure(String result , Map<String, Object> map) {
                String msg = (String) map.get("msg");
                Toast.makeText(WelcomeActivity.this, msg, Toast.LENGTH_LONG).show();
                updateUserData();
                return true;
            }

            @Override
            public void onError() {
                Toast.makeText(WelcomeActivity.this, "无法连接服务器", Toast.LENGTH_LONG).show();
                updateUserData();
            }

            @Override
            public void onFinish() {

            }
        });
    }
    private void updateUserData(){
        User user = MainApplication.getInstance().getUser_2();
        // Only a user flagged as logged in is re-authenticated; anyone else goes straight to
        // start.
        if(user.isLogin()) {
            RequestInfo requestInfo = new RequestInfo();
            requestInfo.url = "https://www.community-app.example/interface/auth/autoLogin";
            // Sends the user's cusId together with the device id and model for auto-login.
            requestInfo.params.put("cusId", user.getCusId());
            requestInfo.params.put("mobileType", "ANDROID");
            requestInfo.params.put("mobileCode", ToolUtils.getDeviceid(this));
            requestInfo.params.put("terminalName", android.os.Build.MODEL);

            HttpUtil.post(this, MainApplication.httpTools, requestInfo, new HttpUtil.RequestSuccess() {
                @Override
                public void onSuccess(String result, Map<String, Object> map) {
                    // Replaces the app's user with the one the server returns, marked logged in,
                    // before the follow-up requests read its cusId.
                    UserResponse userResponse = GsonUtil.getInstance().fromJson(result, UserResponse.class);
                    User user = userResponse.getCus();
                    user.setLogin(true);
                    MainApplication.getInstance().setUser(user);
                    // Both calls are asynchronous, and only updateCommunityList leads to start.
                    // The door-lock fetch may therefore complete after the splash has moved on.
                    saveDoorOfBluetoothData();
                    updateCommunityList();
                }

                @Override
                public boolean onFailure(String result, Map<String, Object> map) {
                    Toast.makeText(WelcomeActivity.this, (String) map.get("msg"), Toast.LENGTH_LONG).show();
                    // A login failure or network error clears the user and still continues, so the
                    // next screen opens logged out.
                    MainApplication.getInstance().setUser(null);
                    start();
                    return true;
                }

                @Override
                public void onError() {
                    MainApplication.getInstance().setUser(null);
                    start();
                }

                @Override
                public void onFinish() {

                }
            });
        }else{
            start();
        }
    }
    private void saveDoorOfBluetoothData(){
        // Errors are ignored. The raw JSON is saved under doorLockList only when its result flag
        // is true; otherwise any earlier saved list is left in place.
        Map<String, String> map = new HashMap<String, String>();
        map.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
        OkHttpClientManager.postAsyn(this, "https://www.community-app.example/interface/lock/bind-node-lock",
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {

                    }

                    @Override
                    public void onResponse(String s) {
                        DoorLocksResponse doorLocksResponse = GsonUtil.getInstance().fromJson(s, DoorLocksResponse.class);
                        if(doorLocksResponse.isResult()){
                            SharedPreferencesUtil.saveData(WelcomeActivity.this, "doorLockList", s);
                        }
                    }
                }, map);

    }
    private void updateCommunityList() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
        OkHttpClientManager.postAsyn(this, "https://www.community-app.example/interface/community/cus-community-list",
                new OkHttpClientManager.ResultCallback<CusCommunityResponse>() {
                    @Override
                    public void onResponse(CusCommunityResponse response) {
                        // A false result or network error finishes the splash without calling
                        // start, so no next screen is opened.
                        if (response.isResult()) {
                            MainApplication.getInstance().setCommunityList(response.getData());
                            locate();
                        } else {
                            Toast.makeText(WelcomeActivity.this, response.getMsg(), Toast.LENGTH_LONG).show();
                            WelcomeActivity.this.finish();
                        }
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        Toast.makeText(WelcomeActivity.this, "连接服务器失败", Toast.LENGTH_LONG).show();
                        WelcomeActivity.this.finish();
                    }
                }, params);
    }


    private void locate() {
        List<CusCommunityResponse.CusCommunity> commnunityList = MainApplication.getInstance().getCommunityList();
        // Whatever the list size, the first community is chosen. A null or empty list stores null
        // instead, and every path then calls start.
        if (commnunityList != null && commnunityList.size() != 0) {
            if (commnunityList.size() == 1) {
                MainApplication.getInstance().setCommunityInfo(commnunityList.get(0));
                start();
            } else {
                MainApplication.getInstance().setCommunityInfo(commnunityList.get(0));
                start();
            }
        } else {
            MainApplication.getInstance().setCommunityInfo(null);
            start();
        }
    }



    private void startNow() {

        String newsId = getIntent().getStringExtra("newsId");

        // The newsId extra is forwarded only to MainActivity; the guide path does not carry it.
        if (firstBoot) {
            // 第一次开启，需要启动引导页
            Intent i = new Intent(this, GuideActivity.class);
            startActivity(i);
        } else {
            Intent i = new Intent(WelcomeActivity.this, MainActivity.class);
            if (!TextUtils.isEmpty(newsId)) {
                i.putExtra("newsId", newsId);
            }
            startActivity(i);
        }
        // Finishing removes the splash from the back stack.
        finish();

    }

    /**
     * 跳转到下一个页面，欢迎页至少显示3秒
     */
    private void start() {

        // Example: if the chain reaches this point 1200 ms after onCreate, the background task
        // sleeps 1800 ms and onPostExecute opens the next screen on the UI thread.
        final long t = System.currentTimeMillis() - timeticket;
        if (t < 3000) {

            new AsyncTask() {

                @Override
                protected Object doInBackground(Object... args) {
                    try {
                        // An interrupt ends the wait early, but the task still proceeds to
                        // startNow.
                        Thread.sleep(3000 - t);
                    } catch (InterruptedException e) {
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Object result) {
                    startNow();
                }

            }.execute();

        } else {
            startNow();
        }
    }



    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
