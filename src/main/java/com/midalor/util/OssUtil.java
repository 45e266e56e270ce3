/*
 * Uploads one local file as a multipart form to the image upload URL on a new background thread,
 * with the stored login token and fixed API headers. Progress and the outcome are reported on the
 * main thread. ProgressBody wraps the multipart body and counts bytes as OkHttp writes them,
 * posting each running total through the shared main-thread Handler. An upload succeeds only on a
 * 2xx reply whose JSON has a non-empty imgUrl; the URL itself is not passed to the callback.
 */
package com.midalor.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.midalor.app.MainApplication;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import Config.UrlConfig;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;
import util.SharedPreferencesUtil;

/**
 * 文件上传：把本地文件以"key.suffix"为文件名传到服务器的upload-new接口，
 * 服务器回复{"imgUrl":"/static/uploadImg/key.suffix"}，回调都在主线程
 */
public class OssUtil {

    /**
     * Shared by every upload; the static block below sets its timeouts when the class loads.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler handler = new Handler(Looper.getMainLooper());

    static {
        client.setConnectTimeout(15, TimeUnit.SECONDS);
        // Writes may take up to 60 s, twice the 30 s read limit.
        client.setWriteTimeout(60, TimeUnit.SECONDS);
        client.setReadTimeout(30, TimeUnit.SECONDS);
    }

    /**
     * All three methods run on the main thread; onLoading receives the total size and the bytes
     * written so far.
     */
    public interface CallBack {
        void onLoading(long totalSize, long currentSize);

        void onSuccess();

        void onError();
    }

    /**
     * @param key    文件名（不含后缀）
     * @param suffix 后缀
     * @param path   本地文件路径
     */
    public static void upload(final String key, final String suffix, final String path, final CallBack callBack) {
        // Each call starts its own thread, which blocks on the request through execute().
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    // The file name sent is key, a dot and suffix, e.g. key abc and suffix jpg
                    // give abc.jpg; this name also drives the MIME guess.
                    ok = doUpload(key + "." + suffix, new File(path), callBack);
                } catch (IOException e) {
                    // IOExceptions, such as network errors or timeouts, are logged and reported as
                    // onError.
                    Logger.e("upload failed: " + e);
                }
                final boolean success = ok;
                // callBack must not be null, because it is called here and in ProgressBody without
                // a check.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            callBack.onSuccess();
                        } else {
                            callBack.onError();
                        }
                    }
                });
            }
        }).start();
    }

    private static boolean doUpload(String fileName, File file, final CallBack callBack) throws IOException {
        // A missing file fails without sending any request.
        if (!file.exists()) {
            return false;
        }
        String mime = URLConnection.guessContentTypeFromName(fileName);
        if (mime == null) {
            mime = "application/octet-stream";
        }
        RequestBody body = new MultipartBuilder()
                .type(MultipartBuilder.FORM)
                .addFormDataPart("imageUpload", fileName, RequestBody.create(MediaType.parse(mime), file))
                .build();
        // The token is read through the application instance, so the caller does not have to pass
        // a Context.
        Object token = SharedPreferencesUtil.getData(MainApplication.getInstance(), "loginToken", "");
        Request request = new Request.Builder()
                .url(UrlConfig.UPLOAD_IMG)
                .header("login-token", token == null ? "" : token.toString())
                .header("DataType", "JSON")
                .header("ApiVersion", "2")
                .post(new ProgressBody(body, callBack))
                .build();
        // execute() blocks until the reply arrives; that is acceptable here because it runs on the
        // thread started by upload.
        Response response = client.newCall(request).execute();
        String result = response.body().string();
        Logger.v("UPLOAD RESPONSE:" + result);
        // The body is logged before the status check; a non-2xx status counts as failure.
        if (!response.isSuccessful()) {
            return false;
        }
        try {
            JSONObject jo = new JSONObject(result);
            // A reply that is not JSON, or has no imgUrl, or has an empty one, counts as failure.
            return !TextUtils.isEmpty(jo.optString("imgUrl", ""));
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * 统计已写出字节数的请求体，进度回调到主线程
     */
    private static class ProgressBody extends RequestBody {
        /**
         * The real multipart body; its content type and length are passed on unchanged, so the
         * headers match what is sent.
         */
        private final RequestBody delegate;
        private final CallBack callBack;

        ProgressBody(RequestBody delegate, CallBack callBack) {
            this.delegate = delegate;
            this.callBack = callBack;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // Read once before writing; it is the total passed to every onLoading call.
            final long total = contentLength();
            // A new counting sink is created on each writeTo, so a repeated write counts from 0
            // again.
            Sink counting = new ForwardingSink(sink) {
                long written = 0;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    final long current = written;
                    // Posts a copy of the running total, because written keeps changing on the
                    // writing thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onLoading(total, current);
                        }
                    });
                }
            };
            // The delegate writes into this buffer, which passes full segments down to the
            // counting sink.
            BufferedSink buffered = Okio.buffer(counting);
            delegate.writeTo(buffered);
            // The flush pushes the last buffered bytes through the counter into OkHttp's sink;
            // without it, the tail would be neither counted nor sent.
            buffered.flush();
        }
    }
}
