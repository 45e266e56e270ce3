/*
 * Parses server timestamps into Date and formats Dates back to text. tranfromGMT accepts a
 * millisecond number or a string matching GMT_PATTERNS; it tries the patterns in array order with
 * a fresh strict parser each time and returns the first success. dateToString formats in the
 * device's default locale and time zone.
 */
package util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日期工具
 */
public class DateUtils {
    /**
     * 服务端可能给的时间格式；串里带时区的按串里的，不带的按 GMT。
     */
    private static final String[] GMT_PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ssZ",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss",
            "EEE MMM dd HH:mm:ss zzz yyyy",
            "EEE, dd MMM yyyy HH:mm:ss zzz",
            "yyyy-MM-dd HH:mm:ss",
    };

    /**
     * 把服务端的 GMT 时间（文本或毫秒数）转成 Date；认不出时返回 null。
     */
    public static Date tranfromGMT(String gmt) {
        if (gmt == null) {
            return null;
        }
        String text = gmt.trim();
        // The literal text "null" is treated like a missing value.
        if (text.length() == 0 || text.equals("null")) {
            return null;
        }
        // 毫秒数（也可能是 1.5E12 这样的写法）
        try {
            // Parsing as a double lets exponent forms through; the cast drops any fraction, so
            // "1.5E12" gives 1500000000000 ms.
            return new Date((long) Double.parseDouble(text));
        } catch (NumberFormatException ignored) {
        }
        if (text.endsWith("Z")) {
            // A trailing Z becomes +0000 so the patterns with a numeric offset can read it, e.g.
            // "…T10:00:00Z" turns into "…T10:00:00+0000".
            text = text.substring(0, text.length() - 1) + "+0000";
        }
        // parse(String) need not consume the whole text, so order matters: the longer patterns
        // come first, or "yyyy-MM-dd'T'HH:mm:ss" would accept a string with millis and offset and
        // silently drop both.
        for (String pattern : GMT_PATTERNS) {
            // A new instance for each attempt, since SimpleDateFormat is not thread-safe.
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            // Strict mode rejects out-of-range fields such as month 13 instead of rolling them
            // over.
            format.setLenient(false);
            try {
                return format.parse(text);
            } catch (ParseException ignored) {
            } catch (IllegalArgumentException ignored) {
                // 老系统不认识的格式字母
            }
        }
        return null;
    }

    /**
     * 按格式输出本地时间；date 为 null 时返回空串。
     */
    public static String dateToString(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
