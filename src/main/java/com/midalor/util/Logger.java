/*
 * Writes log lines under one tag, gated by level flags read from Log.isLoggable when the class
 * loads. In debug builds, verbose and debug messages are sent through e with a level prefix, so
 * they appear at error level when error logging is enabled. appendLocation also adds the caller's
 * class, method and line to each message in debug builds.
 */
package com.midalor.util;

import android.util.Log;

import com.midalor.app.MainApplication;

import java.util.Locale;

public class Logger {
    public static final String TAG = "hplus";

    /**
     * Read once at class load; later changes to the tag's log level do not change these flags.
     */
    public static final boolean VERBOSE = Log.isLoggable(TAG, Log.VERBOSE);
    public static final boolean DEBUG = Log.isLoggable(TAG, Log.DEBUG);
    public static final boolean INFO = Log.isLoggable(TAG, Log.INFO);
    public static final boolean WARN = Log.isLoggable(TAG, Log.WARN);
    public static final boolean ERROR = Log.isLoggable(TAG, Log.ERROR);
    public static final boolean ASSERT = Log.isLoggable(TAG, Log.ASSERT);

    public static void i(String msg) {
        if (INFO) Log.i(TAG, appendLocation(msg));
    }

    public static void i(String msg, Throwable tr) {
        if (INFO) Log.i(TAG, appendLocation(msg), tr);
    }

    public static void v(String msg) {
        // In debug builds the message still depends on ERROR, because e checks that flag.
        if (MainApplication.isDebug()) {
            e("[VERBOSE]" + msg);
        } else if (VERBOSE) {
            Log.v(TAG, appendLocation(msg));
        }
    }

    public static void v(String msg, Throwable tr) {
        if (MainApplication.isDebug()) {
            e("[VERBOSE]" + msg, tr);
        } else if (VERBOSE) {
            Log.v(TAG, appendLocation(msg), tr);
        }
    }

    public static void d(String msg) {
        if (MainApplication.isDebug()) {
            e("[DEBUG]" + msg);
        } else if (DEBUG) {
            Log.d(TAG, appendLocation(msg));
        }
    }

    public static void d(String msg, Throwable tr) {
        if (MainApplication.isDebug()) {
            e("[DEBUG]" + msg, tr);
        } else if (DEBUG) {
            Log.d(TAG, appendLocation(msg), tr);
        }
    }

    public static void e(String msg) {
        if (ERROR) Log.e(TAG, appendLocation(msg));
    }

    public static void e(String msg, Throwable tr) {
        if (ERROR) Log.e(TAG, appendLocation(msg), tr);
    }

    public static void w(String msg) {
        if (WARN) Log.w(TAG, appendLocation(msg));
    }

    public static void w(String msg, Throwable tr) {
        if (WARN) Log.w(TAG, appendLocation(msg), tr);
    }

    public static void w(Throwable tr) {
        if (WARN) Log.w(TAG, tr);
    }

    public static void wtf(String msg) {
        if (ASSERT) Log.wtf(TAG, appendLocation(msg));
    }

    public static void wtf(String msg, Throwable tr) {
        if (ASSERT) Log.wtf(TAG, appendLocation(msg), tr);
    }

    public static void wtf(Throwable tr) {
        if (ASSERT) Log.wtf(TAG, tr);
    }

    // In debug builds, appends the caller's class, method and line number
    private static String appendLocation(String msg) {
        if (MainApplication.isDebug()) {
            StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
            for (int i = 2; i < stacks.length; i++) {
                if(!stacks[i].getClassName().equals(Logger.class.getName())) {
                    msg = String.format(Locale.getDefault(), "%s(%s.%s:%d)", msg, getClassName(stacks[i]), stacks[i].getMethodName(), stacks[i].getLineNumber());
                    break;
                }
            }
        }

        return msg;
    }

    private static String getClassName(StackTraceElement stack) {
        String className = stack.getClassName();
        int start = className.lastIndexOf('.') + 1;
        // For nested classes the part from the last '$' is dropped: "com.x.Outer$Inner" gives
        // "Outer", and "com.x.Foo" gives "Foo".
        int end = className.lastIndexOf('$');
        if (end > 0 && end > start) {
            className = className.substring(start, end);
        } else {
            className = className.substring(start);
        }
        return className;
    }
}
