/*
 * Sends asynchronous GET, form POST and single-file multipart requests through one lazily created
 * OkHttpClient, each with the stored login token and fixed API headers. deliverResult enqueues the
 * call and reads the whole body on OkHttp's thread. It then posts either the parsed result or an
 * error to the main thread through a shared Handler. The parse type comes from the generic
 * argument of the ResultCallback subclass, captured when the callback is constructed; String means
 * the raw body.
 */
package com.midalor.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.internal.$Gson$Types;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import util.SharedPreferencesUtil;

/**
 * 基于okhttp的异步请求工具：请求带登录token，结果在主线程回调，
 * 按ResultCallback的泛型用Gson解析（String则原样返回）
 */
public class OkHttpClientManager {

    /**
     * Created on first use in getInstance and then shared by all requests.
     */
    private static OkHttpClientManager mInstance;
    private final OkHttpClient mOkHttpClient;
    private final Handler mDelivery;
    private final Gson mGson;

    private OkHttpClientManager() {
        mOkHttpClient = new OkHttpClient();
        // Connecting may take up to 15 s; reads and writes up to 30 s each.
        mOkHttpClient.setConnectTimeout(15, TimeUnit.SECONDS);
        mOkHttpClient.setReadTimeout(30, TimeUnit.SECONDS);
        mOkHttpClient.setWriteTimeout(30, TimeUnit.SECONDS);
        // Bound to the main looper, so every callback runs on the UI thread.
        mDelivery = new Handler(Looper.getMainLooper());
        mGson = new Gson();
    }

    private static synchronized OkHttpClientManager getInstance() {
        if (mInstance == null) {
            mInstance = new OkHttpClientManager();
        }
        return mInstance;
    }

    /**
     * 异步GET
     */
    public static void getAsyn(Context context, String url, ResultCallback<?> callback) {
        Request request = getInstance().buildRequest(context, url).get().build();
        getInstance().deliverResult(callback, request);
    }

    /**
     * 异步POST，参数为键值对
     */
    public static void postAsyn(Context context, String url, ResultCallback<?> callback, Param... params) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        if (params != null) {
            for (Param param : params) {
                // A null value is sent as an empty string, so the field is still present in the
                // form.
                builder.add(param.key, param.value == null ? "" : param.value);
            }
        }
        postForm(context, url, callback, builder);
    }

    /**
     * 异步POST，参数为Map
     */
    public static void postAsyn(Context context, String url, ResultCallback<?> callback, Map<String, String> params) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Same null-to-empty rule as the Param variant; fields are added in the map's
                // iteration order.
                builder.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        postForm(context, url, callback, builder);
    }

    /**
     * 异步上传单个文件，fileKey为表单中文件的字段名
     */
    public static void postFileAysn(Context context, String url, ResultCallback<?> callback, File file, String fileKey) {
        // The MIME type is guessed from the file name's extension, with application/octet-stream
        // when it is unknown; file must not be null.
        String mime = URLConnection.guessContentTypeFromName(file.getName());
        if (mime == null) {
            mime = "application/octet-stream";
        }
        RequestBody fileBody = RequestBody.create(MediaType.parse(mime), file);
        RequestBody body = new MultipartBuilder()
                .type(MultipartBuilder.FORM)
                .addFormDataPart(fileKey, file.getName(), fileBody)
                .build();
        Logger.v("POST FILE:" + url + " " + file.getAbsolutePath());
        Request request = getInstance().buildRequest(context, url).post(body).build();
        getInstance().deliverResult(callback, request);
    }

    private static void postForm(Context context, String url, ResultCallback<?> callback, FormEncodingBuilder builder) {
        Logger.v("POST:" + url);
        // FormEncodingBuilder不能build空表单，无参数时发送空的表单体
        RequestBody body;
        try {
            body = builder.build();
        } catch (IllegalStateException e) {
            body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), "");
        }
        Request request = getInstance().buildRequest(context, url).post(body).build();
        getInstance().deliverResult(callback, request);
    }

    /**
     * 与HttpUtil一致的请求头：登录token（未登录则为空串）
     */
    private Request.Builder buildRequest(Context context, String url) {
        Request.Builder builder = new Request.Builder().url(url);
        String token = "";
        // A null context sends an empty token instead of failing; the stored value is read as an
        // Object and converted with toString.
        if (context != null) {
            Object saved = SharedPreferencesUtil.getData(context, "loginToken", "");
            token = saved == null ? "" : saved.toString();
        }
        // header() replaces any earlier value with the same name.
        builder.header("login-token", token);
        builder.header("DataType", "JSON");
        builder.header("ApiVersion", "2");
        return builder;
    }

    private void deliverResult(final ResultCallback<?> callback, final Request request) {
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                sendFailedCallback(request, e, callback);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // The body is read before the status check, so error replies are logged too;
                    // string() reads the body fully and closes it.
                    String string = response.body().string();
                    Logger.v("RESPONSE:" + string);
                    // A non-2xx status is reported as an IOException whose message is HTTP plus
                    // the code, e.g. HTTP 404.
                    if (!response.isSuccessful()) {
                        sendFailedCallback(response.request(),
                                new IOException("HTTP " + response.code()), callback);
                        return;
                    }
                    // When there is no callback, the result is dropped after it is logged.
                    if (callback == null) {
                        return;
                    }
                    // Comparing by identity works because canonicalize returns a plain Class such
                    // as String.class unchanged.
                    if (callback.mType == String.class) {
                        sendSuccessCallback(string, callback);
                    } else {
                        // Gson returns null for an empty body, so onResponse can receive null;
                        // malformed JSON goes to the JsonParseException branch.
                        Object o = mGson.fromJson(string, callback.mType);
                        sendSuccessCallback(o, callback);
                    }
                } catch (IOException e) {
                    sendFailedCallback(response.request(), e, callback);
                } catch (com.google.gson.JsonParseException e) {
                    sendFailedCallback(response.request(), e, callback);
                }
            }
        });
    }

    private void sendFailedCallback(final Request request, final Exception e, final ResultCallback<?> callback) {
        // Failures with no callback are dropped.
        if (callback == null) {
            return;
        }
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(request, e);
            }
        });
    }

    private void sendSuccessCallback(final Object object, final ResultCallback<?> callback) {
        mDelivery.post(new Runnable() {
            // The cast erases T; the object was produced from callback.mType, so it matches the
            // subclass's T. deliverResult has already checked that callback is not null.
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                ((ResultCallback<Object>) callback).onResponse(object);
            }
        });
    }

    /**
     * 结果回调，T为String时返回原始字符串，否则用Gson解析为T
     */
    public static abstract class ResultCallback<T> {
        /**
         * Set once in the constructor and read by deliverResult to choose between the raw string
         * and Gson output.
         */
        final Type mType;

        public ResultCallback() {
            // getClass() is the concrete subclass, so an anonymous new ResultCallback<Foo>() {}
            // yields Foo.
            mType = getSuperclassTypeParameter(getClass());
        }

        static Type getSuperclassTypeParameter(Class<?> subclass) {
            Type superclass = subclass.getGenericSuperclass();
            if (superclass instanceof Class) {
                // 未给出泛型参数时按字符串处理
                return String.class;
            }
            ParameterizedType parameterized = (ParameterizedType) superclass;
            // Uses only the first type argument of the immediate superclass; canonicalize puts it
            // in a form Gson's fromJson accepts, including nested generics such as List<Foo>.
            return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
        }

        public abstract void onError(Request request, Exception e);

        public abstract void onResponse(T response);
    }

    /**
     * 请求参数
     */
    public static class Param {
        /**
         * Package-private fields, read directly by postAsyn.
         */
        String key;
        String value;

        public Param(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }
}
