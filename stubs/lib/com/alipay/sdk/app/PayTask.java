/*
 * Stand-in for the Alipay SDK's PayTask: the real SDK hands the order to the Alipay app, which
 * can't be had here. Only the members com.midalor.pay.AliPayUtil calls. It takes no payment: every
 * pay() answers with the SDK's "user cancelled" status (6001), in the result string format that
 * AliPayUtil.manageResultMessage parses (key={value} parts joined by ';').
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    /** 未支付：用户取消（非 9000 的状态，调用方只提示 memo）。 */
    private static final String RESULT_NOT_PAID = "6001";
    private static final String MEMO_NOT_PAID = "支付未完成";

    public PayTask(Activity activity) {
    }

    /**
     * The real call blocks until the Alipay app returns; here nothing is sent and the order string
     * is not read. The answer is always unpaid.
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={" + RESULT_NOT_PAID + "};memo={" + MEMO_NOT_PAID + "};result={}";
    }
}
