/*
 * Validation of phone numbers and passwords, a device identifier, and a directory helper.
 * getDeviceid prefers the system ANDROID_ID; when that is empty it keeps a random id in
 * SharedPreferencesUtil under DEVICE_ID_KEY, so the fallback persists until app data is cleared.
 */
package util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;
import java.util.regex.Pattern;

/**
 * 校验与设备信息工具
 */
public class ToolUtils {
    /**
     * 11位、1开头、第二位3到9的手机号
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * 设备没有 ANDROID_ID 时，用本机生成的标识代替，存在这个key下
     */
    private static final String DEVICE_ID_KEY = "device_id";

    /**
     * 验证手机号码格式
     */
    public static boolean isMobileNO(String mobiles) {
        // matches() tests the whole string: 1, then 3, then nine more digits passes; a second
        // digit of 2 fails, and so does a twelfth digit.
        return mobiles != null && MOBILE.matcher(mobiles).matches();
    }

    /**
     * 密码长度不能小于6位
     */
    public static boolean passWord(String pwd) {
        // Only the length is checked; six spaces pass.
        return pwd != null && pwd.length() >= 6;
    }

    /**
     * 设备唯一标识：优先用系统的 ANDROID_ID；没有时生成一个并保存，之后一直返回同一个。
     */
    public static String getDeviceid(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        id = (String) SharedPreferencesUtil.getData(context, DEVICE_ID_KEY, "");
        if (TextUtils.isEmpty(id)) {
            // Removing the four hyphens leaves 32 hex characters.
            id = UUID.randomUUID().toString().replace("-", "");
            SharedPreferencesUtil.saveData(context, DEVICE_ID_KEY, id);
        }
        return id;
    }

    /**
     * 取文件路径（或地址）中文件所在的目录，带结尾的"/"；没有"/"时返回空串。
     * 例如 "/sdcard/a/b.apk" 得 "/sdcard/a/"。
     */
    public static String getFilePathFromUrl(String url) {
        int end = url.lastIndexOf('/');
        // A trailing slash is kept: "a/b/" returns "a/b/".
        return end < 0 ? "" : url.substring(0, end + 1);
    }
}
