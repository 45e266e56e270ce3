package com.midalor.entity;

/**
 * 任性付（rxf）接口返回的公共部分：success 表示请求是否成功。
 * 由 Gson 按同名字段填入；字段缺失时为 false。
 */
public class RXFBaseBean {

    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
