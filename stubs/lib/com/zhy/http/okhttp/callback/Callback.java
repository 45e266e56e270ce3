/*
 * Stand-in for Callback of the "okhttputils" wrapper library (package com.zhy.http.okhttp), which
 * no registry serves: the base type a request's outcome is handed to (see RequestCall). Written
 * from the business module's callers; only the members its subclasses need.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * parseNetworkResponse 在工作线程运行，把 2xx 响应转成 T；其余回调都在主线程。
 * onAfter 在 onResponse 或 onError 之后总会调用。id 是请求 id（见 RequestCall）。
 */
public abstract class Callback<T> {

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);

    public void onAfter(int id) {
    }
}
