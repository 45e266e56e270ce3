/*
 * Uploads one file as a multipart POST on a background thread and reports progress, errors and a
 * parsed JSON result through UploadCallback. updata starts the thread, and upload builds the
 * request and keeps it in a field so abort can cancel it from another thread. The response body is
 * read whole and turned into a map before the success check.
 */
package com.midalor.util.https;

import android.content.Context;

import com.android.volley.ext.tools.HttpTools;
import com.midalor.util.JsonUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;

import util.LogUtils;

public class UpdataEntity {

    private final UploadCallback uploadCallback;
    private final HttpTools httpTools;

    /**
     * This has no effect before upload has created the request.
     */
    public void abort() {

        if (httpPost != null) {
            httpPost.abort();
        }
    }

    private HttpPost httpPost;

    public UpdataEntity(Context context, HttpTools httpTools, UploadCallback uploadCallback) {
        this.uploadCallback = uploadCallback;
        this.httpTools = httpTools;
    }

    public void updata(final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only the three checked exceptions reach onError; a runtime exception ends
                    // the thread without any callback.
                    upload(path);
                } catch (NoSuchAlgorithmException e) {
                    uploadCallback.onError(e);
                } catch (InvalidKeyException e) {
                    uploadCallback.onError(e);
                } catch (IOException e) {
                    uploadCallback.onError(e);
                }
            }
        }).start();
    }

    private void upload(String path) throws NoSuchAlgorithmException, InvalidKeyException, IOException {
        Map<String, Object> map = null;
        MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
        multipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        File file = new File(path);
        multipartEntityBuilder.addBinaryBody("imageUpload", file);
        HttpEntity httpEntity = multipartEntityBuilder.build();
        // The total comes from the unwrapped entity, so every progress call carries the same
        // total.
        final long totalSize = httpEntity.getContentLength();
        ProgressOutHttpEntity progressHttpEntity = new ProgressOutHttpEntity(httpEntity, new ProgressListener() {
            @Override
            public void transferred(long transferedBytes) {
                LogUtils.e("transferedBytes=" + transferedBytes);
                uploadCallback.progress(transferedBytes,totalSize);
            }
        });


        // The request is stored in the field before execution so that abort can reach a request in
        // flight.
        httpPost = new HttpPost("https://upload.example/interface/upload-new");
        httpPost.setEntity(progressHttpEntity);
        HttpClient httpClient = new DefaultHttpClient();
        try {
        LogUtils.e("开始执行");
        HttpResponse httpResponse = httpClient.execute(httpPost);
        LogUtils.e("执行成功=+httpResponse:" + httpResponse.getStatusLine().getStatusCode());
        InputStream instreams = httpResponse.getEntity().getContent();
        InputStreamReader isr = new InputStreamReader(instreams);
        BufferedReader bufferedReader = new BufferedReader(isr);
        String lineTxt = null;
        StringBuffer returntring = new StringBuffer();
        // readLine drops line breaks, so the lines are joined into one string before parsing.
        while ((lineTxt = bufferedReader.readLine()) != null) {
            returntring.append(lineTxt);
            LogUtils.e(lineTxt);
        }
        bufferedReader.close();
        LogUtils.e(returntring.toString());
        try {
            map = JsonUtil.toMap(returntring.toString());
        } catch (JSONException e) {
            // A parse failure is only logged, which leaves map null.
            e.printStackTrace();
        }
        LogUtils.e("StatusCode:" + httpResponse.getStatusLine().getStatusCode());
        // map stays null when the response body is not valid JSON
        if (httpResponse.getStatusLine().getStatusCode() == 200 && map != null) {
            // Concatenating with an empty string turns both a Boolean true and the text "true"
            // into "true", and a missing key into "null".
            String statusCode = "" + map.get("success");
            // No callback fires when the status is not 200 or when success is not true.
            if ("true".equals(statusCode)) {
                uploadCallback.success(map);
            }
        }
        } finally {
            // This runs on success and failure alike, releasing the client's connections.
            httpClient.getConnectionManager().shutdown();
        }
    }
}
