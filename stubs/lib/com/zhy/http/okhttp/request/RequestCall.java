/*
 * Stand-in for RequestCall of the "okhttputils" wrapper library (package com.zhy.http.okhttp),
 * which no registry serves: runs a built okhttp3 request asynchronously on the shared client and
 * hands the outcome to a Callback on the main thread. Written from the business module's
 * callers; only the members they use.
 */
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 一次已构造好的请求。execute 异步发出：响应在工作线程由 callback.parseNetworkResponse 解析，
 * 之后在主线程依次回调 onResponse 或 onError，最后 onAfter。HTTP 状态码不是 2xx 时算失败。
 */
public class RequestCall {

    /** 回调里的请求 id；构造器没有设置 id 的入口，所以总是 0 */
    private static final int ID = 0;

    private final Request request;

    public RequestCall(Request request) {
        this.request = request;
    }

    public Request getRequest() {
        return request;
    }

    public void execute(final Callback callback) {
        final OkHttpUtils utils = OkHttpUtils.getInstance();
        final Call call = utils.getOkHttpClient().newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFailure(utils, call, e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        sendFailure(utils, call, new IOException("request failed, response code is: "
                                + response.code()), callback);
                        return;
                    }
                    Object result = callback.parseNetworkResponse(response, ID);
                    sendSuccess(utils, result, callback);
                } catch (Exception e) {
                    sendFailure(utils, call, e, callback);
                } finally {
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }
        });
    }

    private static void sendFailure(OkHttpUtils utils, final Call call, final Exception e,
                                    final Callback callback) {
        utils.getDelivery().post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, ID);
                callback.onAfter(ID);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static void sendSuccess(OkHttpUtils utils, final Object result,
                                    final Callback callback) {
        utils.getDelivery().post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(result, ID);
                callback.onAfter(ID);
            }
        });
    }
}
