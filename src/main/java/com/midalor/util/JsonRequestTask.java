/*
 * Runs a form-encoded POST off the main thread and turns the JSON reply into a map. Subclasses
 * name the URL through getRequestPath and implement onSuccess; onFailure, onError and onFinish
 * have default behavior. onPreExecute takes the shared HTTP client from the application, and
 * doInBackground posts the request and parses the reply. onPostExecute runs back on the main
 * thread: it closes any progress dialog, calls one of onError, onSuccess or onFailure, then calls
 * onFinish.
 */
package com.midalor.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.midalor.app.MainApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public abstract class JsonRequestTask extends
		AsyncTask<String, Integer, Map<String, Object>> {

	private ProgressDialog progressDialog;
	private HttpClient client;
	/**
	 * Set on the background thread when any step fails. onPostExecute checks it first, because the
	 * result is null in that case.
	 */
	private Exception exception;

	protected abstract void onSuccess(Map<String, Object> result);

	protected void onFailure(Map<String, Object> result) {
		String msg = (String) result.get("msg");
		Toast.makeText(MainApplication.getInstance(), msg != null?msg:"请求失败", Toast.LENGTH_SHORT).show();
	}

	protected void onFinish() {

	}

	protected void onError(Exception ex) {
		if(ex instanceof IOException) {
			Toast.makeText(MainApplication.getInstance(), "无法连接网络", Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(MainApplication.getInstance(), "错误：" + ex.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	protected abstract String getRequestPath();

	/**
	 * The dialog is created here and dismissed only in onPostExecute, so this must be called
	 * before execute. It returns this so calls can be chained.
	 */
	public JsonRequestTask showProgress(Context context, String msg) {
		progressDialog = ProgressDialog.show(context, null, msg);
		return this;
	}

	@Override
	protected void onPreExecute() {
		client = MainApplication.getInstance().getHttpClient();
	}

	@Override
	protected Map<String, Object> doInBackground(String... params) {
		Map<String, Object> result = null;
		try {
			Log.e("request", getRequestPath());
			Log.e("params", Arrays.asList(params).toString());

			HttpPost request = new HttpPost(getRequestPath());
			// params alternate between form field names and values
			List<NameValuePair> formparams = new ArrayList<NameValuePair>();
			// For example ("phone","1","code","2") gives two fields. An odd count makes params[i +
			// 1] go out of bounds; that exception is caught below and reported through onError.
			for (int i = 0; i < params.length; i += 2)
				formparams.add(new BasicNameValuePair(params[i], params[i + 1]));

			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams,
					"UTF-8");
			request.setEntity(entity);
			HttpResponse response = client.execute(request);
			String responseText = EntityUtils.toString(response.getEntity());
			Log.e("response", "" + responseText);

			// An empty body becomes an empty map, which then counts as success because it has no
			// "success" key.
			if (responseText.length() == 0) {
				result = new HashMap<String, Object>();
			} else {
				result = JsonUtil.toMap(responseText);
			}
		} catch (Exception e) {
			exception = e;
			Log.e("json", e.getMessage(), e);
		}

		return result;
	}

	@Override
	protected void onPostExecute(Map<String, Object> result) {
		if (progressDialog != null)
			progressDialog.dismiss();
		if (exception != null)
			onError(exception);
		else {
			Boolean success = (Boolean) result.get("success");
			// A missing "success" key counts as success, and a value of false goes to onFailure.
			if (success == null || success == Boolean.TRUE) {
				onSuccess(result);
			} else {
				onFailure(result);
			}
		}
		onFinish();
	}
}
