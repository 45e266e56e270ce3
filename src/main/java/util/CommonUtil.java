/*
 * Static helpers with no state shared between them: screen width, showing and hiding the soft
 * keyboard, package installation checks, the app's version name, relative time text and a price
 * HTML string.
 */
package util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 通用工具：屏幕宽度、软键盘、应用安装检查、版本名、时间和金额显示。
 */
public class CommonUtil {

    /**
     * 屏幕宽度(px)
     */
    public static int getWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        // Fills dm for the default display, so the width is in pixels for the current orientation.
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * 弹出软键盘，输入框先取得焦点
     */
    public static void showSoftInput(Context context, EditText editText) {
        // Focus comes first because the input method shows only for a focused view; SHOW_IMPLICIT
        // is a request the system may decline.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * 收起软键盘
     */
    public static void hideSoftInput(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * 某个包名的应用是否已安装
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flag 0 asks for no extra package data; only NameNotFoundException is read as not
            // installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 是否安装了微信
     */
    public static boolean isWeixinAvilible(Context context) {
        return isAppInstalled(context, "com.tencent.mm");
    }

    /**
     * 是否安装了QQ（手机QQ或QQ轻聊版）
     */
    public static boolean isQQClientAvailable(Context context) {
        // Either package counts; the second is looked up only when the first is absent.
        return isAppInstalled(context, "com.tencent.mobileqq") || isAppInstalled(context, "com.tencent.qqlite");
    }

    /**
     * 当前应用的版本名；取不到时返回空串
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionName can be null when none is declared, so null becomes an empty string.
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 秒数时间戳转成"刚刚 / N分钟前 / N小时前 / N天前"，超过30天显示日期。
     * 认不出的串原样返回。
     */
    public static String getStandardDate(String timeStr) {
        long time;
        try {
            time = Long.parseLong(timeStr.trim());
        } catch (NumberFormatException e) {
            return timeStr;
        }
        // Input is in seconds, not milliseconds: a time 90 s ago gives diff 90, minutes 1 and the
        // text "1分钟前"; a future time gives a negative diff and "刚刚".
        long diff = System.currentTimeMillis() / 1000 - time;
        if (diff < 60) {
            return "刚刚";
        }
        long minutes = diff / 60;
        if (minutes < 60) {
            return minutes + "分钟前";
        }
        long hours = minutes / 60;
        if (hours < 24) {
            return hours + "小时前";
        }
        long days = hours / 24;
        // The bound is inclusive: 30 whole days ago still reads "30天前", and 31 shows a date.
        if (days <= 30) {
            return days + "天前";
        }
        // The date uses the device's default locale and time zone, after converting seconds back
        // to milliseconds.
        return new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault())
                .format(new java.util.Date(time * 1000));
    }

    /**
     * 合计金额的 HTML：金额用红色，交给 Html.fromHtml 显示。
     */
    public static String makeTextViewColorDifferent(String money) {
        // money is inserted as given; "12.50" yields the label followed by a red ¥12.50.
        return "合计：<font color='#ff4d64'>¥" + money + "</font>";
    }
}
