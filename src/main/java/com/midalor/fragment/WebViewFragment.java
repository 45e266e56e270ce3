/*
 * Hosts a WebView that loads one URL from the arguments, either by GET with the encoded parameters
 * appended as a query string or by POST with them as the body. initWebView turns on JavaScript and
 * zoom. It also installs a client that hands tel:, mailto: and geo: links to other apps and loads
 * every other link itself. The urls stack starts with the first URL and supplies the Referer
 * header for each link that is followed.
 */
package com.midalor.fragment;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.solnerix.app.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.apache.http.util.EncodingUtils;

public class WebViewFragment extends Fragment{
	private WebView webView;
	public static final String EXTRA_URL = "url";
	public static final String EXTRA_POST = "post";
	public static final String EXTRA_PARAMS = "params";

	/**
	 * Each URL the WebView is told to load is pushed here, and the top is sent as the Referer of
	 * the next link.
	 */
	private Stack<String> urls = new Stack<String>();

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = getActivity().getLayoutInflater().inflate(R.layout.activity_web_view, null);
        getActivity().getIntent();
        String url = getArguments().getString(EXTRA_URL);
        // The array holds keys and values in turn, so it must have an even length, or
        // buildPostData throws on the missing value.
        String[] postParams = getArguments().getStringArray(EXTRA_PARAMS);
        boolean isPost = getArguments().getBoolean(EXTRA_POST, false);
        webView = (WebView) view.findViewById(R.id.web_view);
        initWebView(webView);

        // 数据准备
        StringBuilder builder = null;
        if (postParams != null) {
            builder = new StringBuilder();
            buildPostData(builder, postParams);
        }

        // 添加第一个URL
        urls.add(url);

        // 加载URL
        if (isPost) {
            if (builder != null) {
                byte[] data = EncodingUtils.getBytes(builder.toString(), "BASE64");
                webView.postUrl(url, data);
            } else {
                webView.postUrl(url, null);
            }
        } else {
            if (builder != null) {
                // This adds to an existing query when there is one, so "a?x=1" becomes
                // "a?x=1&k=v".
                String splitter = url.contains("?") ? "&" : "?";
                webView.loadUrl(url + splitter + builder);
            } else {
                webView.loadUrl(url);
            }
        }
		return view;
	}

	public static WebViewFragment newInstance(Bundle bundle){
		WebViewFragment fragment = new WebViewFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@SuppressLint("SetJavaScriptEnabled")
    private void initWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // These schemes open in another app via ACTION_VIEW. If no app can handle them,
                // geo: and mailto: show a toast and tel: is ignored.
                if (url.startsWith("tel:") || url.startsWith("mailto:") || url.startsWith("geo:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        if (url.startsWith("geo:")) {
                            Toast.makeText(getActivity(), "未找到地图软件", Toast.LENGTH_LONG).show();
                        } else if (url.startsWith("mailto:")) {
                            Toast.makeText(getActivity(), "未找到邮箱软件", Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    // The previous top becomes the Referer before the new URL is pushed, so each
                    // request names the page it was reached from.
                    String referer = null;
                    if (!urls.isEmpty()) {
                        referer = urls.peek();
                    }
                    urls.push(url);
                    if (referer != null) {
                        Map<String, String> header = new HashMap<String, String>();
                        header.put("Referer", referer);
                        view.loadUrl(url, header);
                    } else {
                        view.loadUrl(url);
                    }
                }
                // This always returns true, so the WebView never loads the link by itself; the
                // code above either starts an activity or calls loadUrl.
                return true;
            }
        });
    }

	/**
	 * Clears the builder, then writes key=value pairs joined by "&", encoding only the values as
	 * UTF-8, and drops the trailing "&". {"a","x y","b","1"} gives "a=x+y&b=1", and an empty array
	 * gives an empty string.
	 */
	public static void buildPostData(StringBuilder builder, String[] params) {
        builder.setLength(0);
        try {
            for (int i = 0; i < params.length; i += 2) {
                String key = params[i];
                String value = URLEncoder.encode(params[i + 1], "UTF-8");
                builder.append(key).append("=").append(value).append("&");
            }
        } catch (UnsupportedEncodingException e) {
            // The platform always supports UTF-8, so this branch is not reached in practice, and
            // the exception is rethrown unchecked.
            throw new RuntimeException(e);
        }
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }
    }
}
