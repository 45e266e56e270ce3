/*
 * Hosts a WebView page that loads a start URL from the intent by GET or POST, then handles every
 * link itself: phone, mail and map links go to other apps, "soha:" links are parsed and dispatched
 * by reflection to a JavaScriptinterface instance, and other links load with the previous page
 * sent as Referer. The urls stack holds that Referer chain, and the back key pops it while keeping
 * the first entry. Page ids and reply data reach the page through injected javascript: calls, and
 * the page can close the activity through the "client" object. Results from launched screens
 * trigger either an order page load or a delayed order-state POST.
 */
package com.solnerix.app;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.midalor.app.MainApplication;
import com.midalor.app.MyBaseActivity;
import com.midalor.soha.SohaContext;
import com.midalor.util.JavaScriptinterface;
import com.midalor.view.CustomProgress;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.apache.http.util.EncodingUtils;

public class SinaWebViewActivity extends MyBaseActivity implements SohaContext{
	public final static int RESULTCODE_FINISH = 1;

	public final static String EXTRA_URL = "url";
	public final static String EXTRA_POST = "post";
	public final static String EXTRA_HANDLER = "handler";
	public final static String EXTRA_TITLE = "title";
	public final static String EXTRA_PARAMS = "params";

	public WebView webView;
	private Stack<String> urls = new Stack<String>();
	private int pageId = 0;
	private Object handler;
	private CustomProgress dialog;

	/**
	 * Built with the no-argument constructor while the activity is constructed on the main thread,
	 * so message 100 from the waiting thread in onActivityResult is handled on the UI thread,
	 * where the dialog and WebView may be touched.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 100:
					if (dialog != null) {
						dialog.dismiss();
					}
					// Posts buyRecordId, read from the static field on JavaScriptinterface, and
					// the current cusId as a form body such as "buyRecordId=12&cusId=5".
					String buyRecordId = JavaScriptinterface.buyRecordId;
					String cusId = MainApplication.getInstance().getUser_2().getCusId();
					String[] urlTail = {"buyRecordId", buyRecordId, "cusId", cusId};
			StringBuilder urlParams = new StringBuilder();

			buildPostData(urlParams, urlTail);
			byte[] buffer = EncodingUtils.getBytes(
					urlParams.toString(), "BASE64");
			webView.postUrl("https://www.estate-service.example/interface/shop/query-order-state",
					buffer);
			break;
		default:
			break;
		}
	};
	
};
@Override
protected void getContent(View view) {
	webView = (WebView) findViewById(R.id.wv_set_sina_pay_pwd);
	initWebView(webView);

	Intent intent = getIntent();
	String url = intent.getStringExtra(EXTRA_URL);
	boolean post = intent.getBooleanExtra(EXTRA_POST, false);
	String title = intent.getStringExtra(EXTRA_TITLE);
	if (title != null) {
		this.setTitle(title);
	} else {
		this.hideBaseTitleRelative();
	}

	String[] params = intent.getStringArrayExtra(EXTRA_PARAMS);


	// Target of handleSoha's reflective calls, so it has to exist before any page link fires.
	handler = new JavaScriptinterface(this);

	StringBuilder urlParams = null;
	if (params != null) {
		urlParams = new StringBuilder();
		buildPostData(urlParams, params);
	}

	// Seeds the Referer stack so the first link followed from the start page carries that page as
	// Referer.
	urls.add(url);
	if (post) {
		if (urlParams != null) {
			byte[] buffer = EncodingUtils.getBytes(
					urlParams.toString(), "BASE64");
			webView.postUrl(url, buffer);
		} else {
			webView.postUrl(url, null);
		}
	} else {
		if (urlParams != null) {
			// Keeps any query already in the URL: "a.html?x=1" becomes "a.html?x=1&k=v", while
			// "a.html" becomes "a.html?k=v".
			String append = url.contains("?") ? "&" : "?";
			webView.loadUrl(url + append + urlParams);
		} else {
			webView.loadUrl(url);
		}
	}

}
@SuppressLint("SetJavaScriptEnabled")
private void initWebView(WebView mWebView) {
	WebSettings webSettings = mWebView.getSettings();
	webSettings.setJavaScriptEnabled(true);// 设置支持js脚本
	webSettings.setSupportZoom(true);
	webSettings.setUseWideViewPort(true);
	webSettings.setLoadWithOverviewMode(true);
	webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
	mWebView.setWebViewClient(new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.i("url----", url);
			if (url.startsWith("tel:") || url.startsWith("mailto:")
					|| url.startsWith("geo:")) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// A missing handler app shows a toast for map and mail links only; an
					// unhandled tel: link is dropped silently.
					if (url.startsWith("geo:")) {
						Toast.makeText(SinaWebViewActivity.this, "未找到地图软件",
								Toast.LENGTH_LONG).show();
					} else if (url.startsWith("mailto:")) {
						Toast.makeText(SinaWebViewActivity.this, "未找到邮箱软件",
								Toast.LENGTH_LONG).show();
					}
				}
			} else {
				if (url.startsWith("soha:")) {
					handleSoha(url);
				}

				// A link containing "soha:" anywhere is neither pushed nor loaded, even when it
				// does not start with it.
				if (!url.contains("soha:")) {
					// The top of the stack is read as Referer before the new URL is pushed, so the
					// stack ends with the page being loaded.
					String referer = (urls.isEmpty()) ? null : urls.peek();
					urls.push(url);

					if (referer != null) {
						Map<String, String> extraHeaders = new HashMap<String, String>();
						extraHeaders.put("Referer", referer);
						view.loadUrl(url, extraHeaders);
					} else {
						view.loadUrl(url);
					}
				}
			}
			// Returning true stops the WebView from navigating by itself; every load that happens
			// is the explicit loadUrl above.
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Turns the counter into two letters: 0 gives "AA", 27 gives "BB" since 27/26 = 1 and
			// 27%26 = 1.
			char[] c = { (char) ('A' + pageId / 26),
					(char) ('A' + pageId % 26) };
			setPageId(new String(c));

		}



	});
	// Pages reach JsOperation as the JavaScript object client, e.g. client.finish().
	mWebView.addJavascriptInterface(new JsOperation(), "client");

}

/**
 * Parses "soha:action?requestId&key=value&..."; for "soha:pay?7&amount=10&x" the action is "pay",
 * the request id "7" and the map {amount=10}, since "x" has no '=' and is dropped, and a value
 * containing '=' keeps only the part before the second '='.
 */
private void handleSoha(String url) {
	int p = url.indexOf('?');
	String action = url.substring("soha:".length(), p);
	String params[] = url.substring(p + 1).split("\\&");

	final String requestId = params[0];

	final Map<String, String> mapParams = new HashMap<String, String>();
	for (int i = 1; i < params.length; i++) {
		String vals[] = params[i].split("=");
		if (vals.length > 1) {
			mapParams.put(vals[0], vals[1]);
		}
	}

	try {
		// Needs a public method named exactly like the action and taking (String, Map); a missing
		// method or a failure inside it is only logged.
		Method method = handler.getClass().getMethod(action, String.class,
				Map.class);
		method.invoke(handler, requestId, mapParams);
	} catch (Exception e) {
		Log.i("Exception", e.toString());
	}

}

/**
 * keys alternates name and value and must have an even length; only values are URL-encoded.
 * {"a","x y","b","1"} yields "a=x+y&b=1" after the trailing '&' is removed, and an empty array
 * leaves the builder empty.
 */
public static void buildPostData(StringBuilder params, String[] keys) {
	params.setLength(0);
	try {
		for (int i = 0; i < keys.length; i += 2) {
			String key = keys[i];
			String value = URLEncoder.encode(keys[i + 1],
					"UTF-8");
			params.append(key).append("=").append(value).append("&");
		}
	} catch (UnsupportedEncodingException e) {
		throw new RuntimeException(e);
	}

	if (params.length() > 0) {
		params.deleteCharAt(params.length() - 1);
	}
}


@Override
protected int setContent() {
	return R.layout.activity_set_modfiy_password;
}

@Override
protected void sendIntent(Intent intent) {
	
}

public class JsOperation {
	/**
	 * Sets RESULT_OK before closing so the launching screen sees success.
	 */
	@JavascriptInterface
    public void finish(){
        setResult(RESULT_OK);//通知Activity处理成功
        SinaWebViewActivity.this.finish();
        
    }
	
}
@Override
public void setPageId(String pageId) {
	Log.i("setPageId-------pageId", "setPageId------"+pageId);
	// Runs the page's own __soha_set_page_id function with the id quoted as a string.
	webView.loadUrl("javascript:__soha_set_page_id('" + pageId + "')");
}

@Override
public void returnBack(String requestId, Map<String, String> value) {
	Log.i("returnBack--requestId", "returnBack-----"+requestId);
	// The map goes in through its toString form, e.g. {k=v}, after the quoted request id.
	webView.loadUrl("javascript:__soha_set_page_id('" + requestId + "',"+ value +")");

}

@Override
protected String setTitleStr() {
	return this.getIntent().getStringExtra(EXTRA_TITLE);
}
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	// Code 1000 carries a chosen address and shop, which load an order page as a GET query
	// together with the current cusId.
	if(requestCode == 1000 && resultCode == RESULT_OK){
		if (data != null) {
			String cusId = MainApplication.getInstance().getUser_2().getCusId();
			String addressId = data.getStringExtra("addressId");
			String shopId = data.getStringExtra("shopId");
			webView.loadUrl("https://www.estate-service.example/interface/shop/order-generate?cusId="+cusId+"&addressId="+addressId+"&shopId="+shopId);
		}
	}
	// Code 1001 shows a progress dialog, waits 5000 ms on a background thread, then posts message
	// 100, which dismisses the dialog and POSTs the order-state query.
	if(requestCode == 1001 && resultCode == RESULT_OK){
		dialog = CustomProgress.show(SinaWebViewActivity.this, "交易处理中...", true, null);
		// Wait before querying the order state
		new Thread(){
			@Override
			public void run() {
				try {
					Thread.sleep(5000);
					mHandler.sendEmptyMessage(100);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		
	}
}
@Override
protected void onDestroy() {
	webView.destroy();
	super.onDestroy();
}
@Override  
public boolean onKeyDown(int keyCode, KeyEvent event) {  
    if ((keyCode == KeyEvent.KEYCODE_BACK)  
            && webView.canGoBack()) {  
    	// Keeps at least one URL so a later link still gets a Referer.
    	if (urls.size() > 1) {
    		urls.pop();
    	}
    	webView.goBack();
    	return true;
    }
	return super.onKeyDown(keyCode, event);
}

}
