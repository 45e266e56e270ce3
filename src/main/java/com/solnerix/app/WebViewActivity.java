/*
 * Loads a caller-supplied page into a WebView and shows the caller's title. Parameters arrive as a
 * flat key/value array, which buildPostData turns into an encoded form string. That string is
 * appended as a query for GET, or sent as the body when post is set. Link clicks inside the page
 * are intercepted: tel, mailto and geo links go to system apps, and other links load with a
 * Referer header taken from the urls stack. The back key pops that stack in step with WebView
 * history. Page script can close the screen with RESULT_OK through the object registered as
 * client.
 */
package com.solnerix.app;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.midalor.app.MyBaseActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.apache.http.util.EncodingUtils;

/**
 * 支持HTTP和HTTPS的WebView页面<br>
 * 加载地址和网页标题由外部指定。<br>
 * 如果指定了需要发送的参数，会以URLEncoder编码数据后，加载页面。
 */
public class WebViewActivity extends MyBaseActivity {
    /** 加载网页的url地址。 */
    public final static String EXTRA_URL = "url";
    /** 请求网页所需要的参数。<br>注意：传入值为key和value同时传入的Array，如: key1, value1, key2, value2。*/
    public final static String EXTRA_PARAMS = "params";
    /** 是否采用POST方式请求网页。 */
    public final static String EXTRA_POST = "post";
    /** 网页标题 */
    public final static String EXTRA_TITLE = "title";

    private WebView webView;

    /**
     * The top of the stack is the page that the next intercepted link sends as its Referer. The
     * starting url is pushed first, so it is the bottom entry.
     */
    private Stack<String> urls = new Stack<String>(); // 之前访问的url记录

    @Override
    protected int setContent() {
        return R.layout.activity_web_view;
    }

    @Override
    protected String setTitleStr() {
        // 在getContent中单独处理
        return null;
    }

    @Override
    protected void getContent(View v) {
        Intent intent = getIntent();
        String title = intent.getStringExtra(EXTRA_TITLE);
        String url = intent.getStringExtra(EXTRA_URL);
        String[] params = intent.getStringArrayExtra(EXTRA_PARAMS);
        boolean isPost = intent.getBooleanExtra(EXTRA_POST, false);
        setTitle(title);

        webView = (WebView) v.findViewById(R.id.web_view);
        initWebView(webView);

        StringBuilder postData = null;
        if (params != null) {
            postData = new StringBuilder();
            buildPostData(postData, params);
        }
        // Pushed before loading, so the first link clicked on the starting page sends it as
        // Referer.
        urls.add(url);
        // Example: params {"a","b c"} build "a=b+c". For GET on a url that already contains "?",
        // this becomes url + "&a=b+c". With post set, the same string becomes the request body
        // instead.
        if (isPost) {
            if (postData != null) {
                byte[] bytes = EncodingUtils.getBytes(postData.toString(),
                        "BASE64");
                webView.postUrl(url, bytes);
            } else {
                webView.postUrl(url, null);
            }
        } else {
            if (postData != null) {
                String appender = url.contains("?") ? "&" : "?";
                webView.loadUrl(url + appender + postData);
            } else {
                webView.loadUrl(url);
            }
        }
    }

    @Override
    protected void sendIntent(Intent intent) {
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);

        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // 设置WebView的展现模式
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true for these schemes keeps the WebView from loading them. A missing
                // handler for tel: is caught with no toast shown.
                if (url.startsWith("tel:") || url.startsWith("mailto:")
                        || url.startsWith("geo:")) { // 如果是电话/邮件/地图,则调用系统程序
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                                .parse(url));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        if (url.startsWith("geo:")) {
                            Toast.makeText(WebViewActivity.this, "未找到地图软件",
                                    Toast.LENGTH_LONG).show();
                        } else if (url.startsWith("mailto:")) {
                            Toast.makeText(WebViewActivity.this, "未找到邮箱软件",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                    return true;
                }

                // The previous top of the stack becomes the Referer before the new url is pushed
                // over it.
                String referer = null;
                if (urls.isEmpty()) {
                    referer = null;
                } else  {
                    referer = urls.peek();
                }

                urls.push(url);
                /** 运行时loadUrl后可替换掉原有的Url，记录并管理之前的Url地址。 */
                if(referer != null) {
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    extraHeaders.put("Referer", referer);
                    view.loadUrl(url, extraHeaders);
                } else {
                    view.loadUrl(url);
                }

                // Returning true stops the WebView from loading the url a second time, since
                // loadUrl was already called above.
                return true;
            }

        });

        // Page JavaScript reaches JsOperation through the name client, e.g. client.finish().
        webView.addJavascriptInterface(new JsOperation(), "client");
    }

    /**
     * Clears postData, then writes key=value pairs joined by &, encoding only the values with
     * UTF-8 form encoding. Example: {"name","a b","id","7"} gives "name=a+b&id=7". An empty array
     * leaves it empty. An odd length throws ArrayIndexOutOfBoundsException at params[i + 1].
     */
    public static void buildPostData(StringBuilder postData, String[] params) {
        postData.setLength(0);
        try {
            for (int i = 0; i < params.length; i += 2) {
                String key = params[i];
                String value = URLEncoder.encode(params[i + 1], "UTF-8");
                postData.append(key).append("=").append(value).append("&");
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        // Drops the trailing & left by the last pair.
        if (postData.length() > 0) {
            postData.deleteCharAt(postData.length() - 1);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Each back step pops one url so the Referer follows the page being returned to. The
            // bottom entry is kept, so the stack never empties after getContent.
            if (webView.canGoBack()) {
                if (urls.size() > 1) {
                    urls.pop();
                }
                webView.goBack();
                return true;
            } else {
                // With no history the screen closes without setting a result, and the call still
                // falls through to super.onKeyDown.
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 处理JavaScript操作客户端的类
     */
    public class JsOperation {
        /**
         * The annotation is what exposes this method to page script. It sets RESULT_OK before
         * closing, so the caller sees a script-driven exit as a success.
         */
        @JavascriptInterface
        public void finish() {
            setResult(RESULT_OK);
            WebViewActivity.this.finish();
        }
    }

    @Override
    protected void leftButtonclick(View v) {
        // This gives the same result as the script's finish, so the caller cannot tell these two
        // exits apart. The back key instead finishes without setting a result.
        setResult(RESULT_OK);
        finish();
    }

}
