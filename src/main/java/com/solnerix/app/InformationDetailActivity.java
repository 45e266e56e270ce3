/*
 * Shows a news item's detail page in a WebView, loaded from a server URL built from the "newsId"
 * intent extra and the current customer's id. JavaScript and zoom are on, and the page is fitted
 * to the screen width in a single column. Links open inside the same WebView instead of an outside
 * browser, and onDestroy clears saved form data and destroys the view.
 */
package com.solnerix.app;

import android.content.Intent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.midalor.app.MainApplication;
import com.midalor.mylibrary.BaseActivity;

// 资讯详情
public class InformationDetailActivity extends BaseActivity {

    private WebView wv_information;

    @Override
    protected int setContent() {
        return R.layout.activity_information_detail;
    }

    @Override
    protected String setTitleStr() {
        return "资讯详情";
    }

    @Override
    protected void getContent(View view) {
        //获取WebView实例
        wv_information = (WebView) findViewById(R.id.wv_information);
        //获取WebSetting实例
        WebSettings webSettings = wv_information.getSettings();
        //支持JS
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);

        webSettings.setUseWideViewPort(true);//将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);


        String newsId = getIntent().getStringExtra("newsId");
        String cusId = MainApplication.getInstance().getUser_2().getCusId();
        String url = "https://www.homeshop.example/interface/community/community-news-details?newsId=" + newsId + "&cusId=" + cusId;
        wv_information.setWebChromeClient(new WebChromeClient());
        //加载页面
        wv_information.loadUrl(url);
        wv_information.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps navigation inside this WebView.
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    protected void sendIntent(Intent intent) {

    }

    //重写destory()方法时，调用clearFormData()方法。
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that comes before getContent has set up the view.
        if (wv_information != null) {
            wv_information.clearFormData();
            wv_information.destroy();
        }

    }
}
