/*
 * Keeps the application, server root and current user in static fields set by init, which also
 * installs one shared OkHttp client with 10-second connect and read timeouts for every OkHttpUtils
 * request.
 */
package com.solnerix.business;

import android.app.Application;

import com.solnerix.business.been.BusinessUser;
import com.solnerix.business.util.LogUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Holds process-wide settings. init must run before Config is first loaded, because its URL
 * constants read getRoot() once, at class initialization.
 */
public class Business {
    private static Application app;
    private static String root;
    private static BusinessUser user;

    /**
     * Every getter returns null until this runs; a second call overwrites all three fields and
     * replaces the HTTP client.
     */
    public static void init(Application app,String root,boolean isLog,BusinessUser businessUser){
        Business.app = app;
        Business.root = root;
        LogUtil.init(isLog);

        user = businessUser;

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10000, TimeUnit.MILLISECONDS)
                .readTimeout(10000, TimeUnit.MILLISECONDS)
                .build();
        OkHttpUtils.initClient(okHttpClient);
    }

    public static Application app() {
        return app;
    }

    public static String getRoot() {
        return root;
    }

    public static BusinessUser getUser(){
        return user;
    }
}
