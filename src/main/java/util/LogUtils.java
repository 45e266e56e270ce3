/*
 * Logs errors with a tag taken from the calling class, found on the current stack trace.
 */
package util;

import android.util.Log;

/**
 * 日志工具，tag 取调用者的类名。
 */
public class LogUtils {

    public static void e(String msg) {
        Log.e(callerTag(), msg == null ? "null" : msg);
    }

    /**
     * 调用栈里 LogUtils 之后的第一帧就是调用者。
     */
    private static String callerTag() {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        for (StackTraceElement element : trace) {
            String className = element.getClassName();
            // Takes the first frame whose class is not LogUtils, which skips callerTag and e
            // themselves.
            if (!className.equals(LogUtils.class.getName())) {
                String simple = className.substring(className.lastIndexOf('.') + 1);
                int inner = simple.indexOf('$');
                // The package and any nested-class suffix are stripped: com.x.MainActivity$1 gives
                // MainActivity.
                return inner > 0 ? simple.substring(0, inner) : simple;
            }
        }
        return "LogUtils";
    }
}
