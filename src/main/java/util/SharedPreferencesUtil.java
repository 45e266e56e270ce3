/*
 * Wraps one private SharedPreferences file named share_data. saveData picks the typed put from the
 * value's runtime class, and getData picks the typed get from the default value's class, so a
 * value must be read with a default of the type it was saved as. Writes use apply(), which updates
 * memory at once and writes to disk in the background.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 存取工具，所有数据存在同一个文件里。
 * 取值时按默认值的类型决定读哪种类型，所以取回的类型与默认值一致。
 */
public class SharedPreferencesUtil {
    /**
     * 保存在手机里面的文件名
     */
    private static final String FILE_NAME = "share_data";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 保存数据，按值的类型存；其他类型存它的 toString()。
     */
    public static void saveData(Context context, String key, Object object) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object == null) {
            editor.remove(key);
        } else {
            // Types without a typed put, such as Double 1.5, are stored as the string "1.5" and
            // must be read with a String default.
            editor.putString(key, object.toString());
        }
        editor.apply();
    }

    /**
     * 读取数据，按默认值的类型读；没存过时返回默认值。
     */
    public static Object getData(Context context, String key, Object defaultObject) {
        SharedPreferences sp = sp(context);
        // Reading a key with a default of a different type from the stored one throws
        // ClassCastException, e.g. an Integer default on a key saved as a String.
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else {
            // Any other default, such as a Double, is turned into a String and a String comes
            // back; a null default gives null when the key is absent.
            return sp.getString(key, defaultObject == null ? null : defaultObject.toString());
        }
    }

    /**
     * 移除某个key对应的值
     */
    public static void removeDate(Context context, String key) {
        sp(context).edit().remove(key).apply();
    }

    /**
     * 清除所有数据
     */
    public static void clear(Context context) {
        sp(context).edit().clear().apply();
    }
}
