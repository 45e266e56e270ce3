/*
 * Application subclass that sets up process-wide services at startup and holds session data shared
 * across the app. onCreate first starts crash reporting and the activity stack, then creates Gson,
 * the image tools and a two-decimal formatter. It then calls init, which builds the static
 * httpTools on the shared HttpClient and records whether the app is debuggable, and
 * initCloudChannel, which registers for push. Other code reaches this state through getInstance,
 * so the static accessors work only after onCreate has run. The user is cached in memory and
 * mirrored to shared preferences as JSON, while the community, banner and image fields live only
 * in memory.
 */
package com.midalor.app;

import Config.BasePathConstants;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.android.volley.ext.tools.BitmapTools;
import com.android.volley.ext.tools.HttpTools;
import com.google.gson.Gson;
import com.midalor.entity.CusCommunityResponse;
import com.midalor.entity.User;
import com.midalor.util.ActivityStack;
import com.midalor.util.HttpManager;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

import org.apache.http.client.HttpClient;

import util.SharedPreferencesUtil;
import util.ToolUtils;

public class MainApplication extends MultiDexApplication {

    private static final String TAG = "MainApplication";
    /**
     * Assigned in onCreate and null before it; isDebug dereferences it, so it must not be called
     * before the application is created.
     */
    private static MainApplication appInstance;
    private User user;
    private boolean isDebug;
    private HttpClient httpClient;
    private File fileCacheDir;
    private BitmapTools bitmapTools;
    private DecimalFormat df;
    private Gson gson;
    private List<CusCommunityResponse.CusCommunity> communityList;
    private CusCommunityResponse.CusCommunity communityInfo;
    private String masterImg;
    private String[] bannerUrls;

    /**
     * Public and static, built in init; it stays null until onCreate has run.
     */
    public static HttpTools httpTools;

    @Override
    public void onCreate() {
        super.onCreate();
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
        ActivityStack.init(MainApplication.this);
        appInstance = this;
        gson = new Gson();
        bitmapTools = new BitmapTools(this);
        // The pattern gives at least one integer digit and exactly two decimals, with half-even
        // rounding, so 3.456 formats as "3.46" and 0.5 as "0.50".
        df = new DecimalFormat("######0.00");
        init();
        initCloudChannel(this);
    }

    public static boolean isDebug() {
        return appInstance.isDebug;
    }

    public static MainApplication getInstance() {
        return appInstance;
    }

    /**
     * 初始化网路访问模块
     */
    private void init() {
        // The shared HttpManager client is adopted only when none is set; getHttpClient uses the
        // same lazy rule.
        if (httpClient == null)
            httpClient = HttpManager.sHttpClient;
        httpTools = new HttpTools(MainApplication.this, httpClient);

        ApplicationInfo appInfo = getApplicationInfo();
        // FLAG_DEBUGGABLE is set when the build is marked debuggable, so isDebug reflects the
        // build type rather than a setting.
        isDebug = (0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }

    /**
     * 网络访问
     *
     * @return httpClient
     */
    public HttpClient getHttpClient() {
        if (httpClient == null)
            httpClient = HttpManager.sHttpClient;
        return httpClient;
    }

    /**
     * 获取SD卡缓存目录
     *
     * @return File :缓存目录
     */
    public File getFileCacheDir() {
        // The directory is cached after the first lookup; getExternalCacheDir can return null when
        // external storage is unavailable, and in that case the next call tries again.
        if (fileCacheDir == null) {
            fileCacheDir = appInstance.getExternalCacheDir();
        }
        return fileCacheDir;
    }

    /**
     * Loads the user lazily from the JSON stored in preferences. An empty or literal "null" value
     * gives a fresh empty User instead of null, and whatever is built is cached until setUser
     * replaces it.
     */
    public User getUser_2() {
        if (user == null) {
            String userJson = (String) SharedPreferencesUtil.getData(
                    MainApplication.this, BasePathConstants.USER_INFO_SP_PATH,
                    "");
            // Gson would turn the text "null" into a null user, so it is treated the same as an
            // empty value.
            if (TextUtils.isEmpty(userJson) || userJson.equals("null")) {
                user = new User();
            } else
                user = gson.fromJson(userJson, User.class);
        }
        return user;
    }

    /**
     * Updates both the cache and preferences. Passing null removes the stored JSON, so the next
     * getUser_2 call builds an empty User.
     */
    public void setUser(User user) {
        this.user = user;
        if (this.user != null) {
            String userjson = gson.toJson(this.user);
            SharedPreferencesUtil.saveData(MainApplication.this,
                    BasePathConstants.USER_INFO_SP_PATH, userjson);
        } else {
            SharedPreferencesUtil.removeDate(MainApplication.this,
                    BasePathConstants.USER_INFO_SP_PATH);
        }
    }

    /**
     * The list is kept by reference, so later changes by the caller are visible to every reader.
     */
    public void setCommunityList(List<CusCommunityResponse.CusCommunity> houseList) {
        this.communityList = houseList;
    }

    public List<CusCommunityResponse.CusCommunity> getCommunityList() {
        return this.communityList;
    }

    public BitmapTools getBitmapTools() {
        return bitmapTools;
    }

    public DecimalFormat getDf() {
        return df;
    }

    public Gson getGson() {
        return gson;
    }

    public CusCommunityResponse.CusCommunity getCommunityInfo() {
        return communityInfo;
    }

    public void setCommunityInfo(CusCommunityResponse.CusCommunity communityInfo) {
        this.communityInfo = communityInfo;
    }

    public String getMasterImg() {
        return masterImg;
    }

    public void setMasterImg(String masterImg) {
        this.masterImg = masterImg;
    }

    public String[] getBannerUrls() {
        return bannerUrls;
    }

    public void setBannerUrls(String[] bannerUrls) {
        this.bannerUrls = bannerUrls;
    }

    /**
     * Registration is asynchronous. On success the device id from ToolUtils becomes the push
     * account, or the account is unbound when that id is empty. Failures at any step are only
     * logged and are not retried.
     */
    private void initCloudChannel(Context applicationContext) {
        PushServiceFactory.init(applicationContext);
        final CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.register(applicationContext, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.i("cloudchannel-----", "init cloudchannel success");
                // getApplicationContext here resolves to the enclosing MainApplication, not to the
                // callback.
                String userid = ToolUtils.getDeviceid(getApplicationContext());
                if (TextUtils.isEmpty(userid)) {
                    // 与服务端取消绑定
                    pushService.unbindAccount(new CommonCallback() {
                        @Override
                        public void onSuccess(String s) {
                            Log.i(TAG, "unbind----successed----" + s);
                        }

                        @Override
                        public void onFailed(String errorCode, String errorMessage) {
                            Log.i(TAG, "unbind----failed----" + errorCode + "----" + errorMessage);
                        }
                    });
                } else {
                    // 与服务端绑定设备id
                    pushService.bindAccount(userid, new CommonCallback() {
                        @Override
                        public void onSuccess(String s1) {
                            Log.i(TAG, "bind----successed----" + s1);
                        }

                        @Override
                        public void onFailed(String s, String s1) {
                            Log.i(TAG, "bind----failed----" + s + "----" + s1);
                        }
                    });
                }
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.i("cloudchannel-----", "init cloudchannel failed -- errorcode:" + errorCode +
                        " -- errorMessage:" + errorMessage);
            }
        });
    }
}
