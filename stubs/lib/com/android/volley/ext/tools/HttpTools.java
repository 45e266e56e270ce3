/*
 * Stand-in for HttpTools of the volley "ext" add-on library, which no registry serves: posts a
 * RequestInfo as a form through Volley (com.mcxiaoke.volley 1.0.19) and reports to an
 * HttpCallback on the main thread. Written from the app's callers; only the members they use.
 */
package com.android.volley.ext.tools;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.ext.HttpCallback;
import com.android.volley.ext.RequestInfo;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.HttpClient;

/**
 * 网络请求工具。给了 HttpClient 时经由它发送（HttpClientStack），否则用 Volley 默认的 HttpURLConnection。
 * 回调顺序：onStart → (getCookie) → onResult 或 onError → onFinish，除 onStart 外都在主线程。
 */
public class HttpTools {

    /** 连接和读取的超时；POST 不重试，免得服务器收到两次 */
    private static final int TIMEOUT_MS = 10000;

    private final RequestQueue requestQueue;

    public HttpTools(Context context, HttpClient httpClient) {
        Context appContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        if (httpClient != null) {
            requestQueue = Volley.newRequestQueue(appContext, new HttpClientStack(httpClient));
        } else {
            requestQueue = Volley.newRequestQueue(appContext);
        }
    }

    /**
     * 以表单 POST requestInfo.params，带上 requestInfo.headers。
     */
    public void post(RequestInfo requestInfo, final HttpCallback callback) {
        callback.onStart();
        FormRequest request = new FormRequest(requestInfo, callback);
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    /** 响应正文按响应头的字符集解码，没有时按 UTF-8；Set-Cookie 随结果一起交回 */
    private static class FormRequest extends Request<String> {

        private final RequestInfo info;
        private final HttpCallback callback;
        private String cookie;

        FormRequest(RequestInfo info, final HttpCallback callback) {
            super(Method.POST, info.url, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    callback.onError(error);
                    callback.onFinish();
                }
            });
            this.info = info;
            this.callback = callback;
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            return info.headers != null ? info.headers : new HashMap<String, String>();
        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            return info.params;
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            String body;
            try {
                body = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                body = new String(response.data);
            }
            if (response.headers != null) {
                cookie = response.headers.get("Set-Cookie");
            }
            return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
        }

        @Override
        protected void deliverResponse(String response) {
            if (cookie != null) {
                callback.getCookie(cookie);
            }
            callback.onResult(response);
            callback.onFinish();
        }
    }
}
