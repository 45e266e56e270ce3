/*
 * Holds the three parts of an Alipay payment result; they are read once from a map in the
 * constructor and exposed through getters, with no setters.
 */
package com.midalor.pay;

import java.util.Map;

/**
 * 支付宝支付结果：AliPayUtil.manageResultMessage 把 PayTask.pay 返回的字符串拆成
 * resultStatus / result / memo 三项后交给这里。缺少的项取空串，调用方可直接 equals。
 */
public class AliPayResult {

    private String resultStatus;
    private String result;
    private String memo;

    public AliPayResult(Map<String, String> rawResult) {
        resultStatus = valueOf(rawResult, "resultStatus");
        result = valueOf(rawResult, "result");
        memo = valueOf(rawResult, "memo");
    }

    private static String valueOf(Map<String, String> rawResult, String key) {
        // A null map, or a missing or null entry, becomes an empty string, so the getters never
        // return null.
        if (rawResult == null || rawResult.get(key) == null) {
            return "";
        }
        return rawResult.get(key);
    }

    /** 9000 为支付成功，其它为未成功 */
    public String getResultStatus() {
        return resultStatus;
    }

    /** 成功时为含 alipay_trade_app_pay_response 的 JSON */
    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
