package com.midalor.app;

/**
 * 接口返回的公共部分：result 表示请求是否成功，msg 为服务器给出的提示。
 * 由 Gson 按同名字段填入；字段缺失时 result 为 false、msg 为 null。
 */
public class BaseBean {

    private boolean result;
    private String msg;

    public boolean isResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }
}
