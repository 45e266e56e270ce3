/*
 * Wraps Log.d behind a static switch that starts off, so nothing is logged until init(true) runs.
 */
package com.solnerix.business.util;

import android.util.Log;

/**
 * 商家模块的日志开关：Business.init 传入 isLog，关闭时不输出。
 */
public class LogUtil {

    private static boolean isLog = false;

    public static void init(boolean isLog) {
        LogUtil.isLog = isLog;
    }

    public static void d(String tag, String msg) {
        if (isLog) {
            // A null message is replaced with "null" so Log.d always receives text.
            Log.d(tag, msg == null ? "null" : msg);
        }
    }
}
