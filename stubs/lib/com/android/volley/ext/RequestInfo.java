/*
 * Stand-in for RequestInfo of the volley "ext" add-on library, which no registry serves: one
 * request's address, form parameters and headers, read by HttpTools. Written from the app's
 * callers; only the members they use.
 */
package com.android.volley.ext;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一次请求的地址、表单参数和请求头。调用方直接写 url、params、headers 字段。
 */
public class RequestInfo {

    public String url;
    /** 以表单（application/x-www-form-urlencoded, UTF-8）方式 POST 的参数 */
    public Map<String, String> params = new LinkedHashMap<String, String>();
    public Map<String, String> headers = new LinkedHashMap<String, String>();

    public RequestInfo() {
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
