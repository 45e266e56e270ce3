/*
 * Shows a screen with a fixed title whose WebView renders an inline HTML document held in the
 * code.
 */
package com.solnerix.app;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.midalor.app.MyBaseActivity;

public class SinaReturnMoneyActivity extends MyBaseActivity {
    private WebView wv;
    @Override
    protected int setContent() {
        return R.layout.activity_sina_return_money;
    }

    @Override
    protected String setTitleStr() {
        return "还款";
    }

    @Override
    protected void getContent(View view) {
        getIntent().getStringExtra("html");
        String html2 = "<html><head><title>欢迎您</title></head><body><p>我是一段html代码</p></body></html>";
        wv= (WebView) findViewById(R.id.wv);
        // A plain WebViewClient keeps link navigation inside this WebView rather than handing it
        // to another app.
        wv.setWebViewClient(new WebViewClient());
        // No base or history URL is given, and the string is loaded as UTF-8 HTML.
        wv.loadDataWithBaseURL(null, html2, "text/html", "UTF-8", null);
    }

    @Override
    protected void sendIntent(Intent intent) {

    }
}
