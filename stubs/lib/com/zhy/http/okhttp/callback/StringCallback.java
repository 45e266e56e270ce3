/*
 * Stand-in for StringCallback of the "okhttputils" wrapper library (package com.zhy.http.okhttp),
 * which no registry serves: a Callback whose result is the response body as text. Written from
 * the business module's callers; only the members its subclasses need.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Response;

/**
 * 把响应正文按响应头的字符集（没有时 UTF-8）读成字符串。
 */
public abstract class StringCallback extends Callback<String> {

    @Override
    public String parseNetworkResponse(Response response, int id) throws Exception {
        return response.body().string();
    }
}
