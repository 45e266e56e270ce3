/*
 * Wraps a parsed JSON map, such as one from JsonUtil, with typed getters. Each getter converts the
 * stored value to String, Double, Integer, Boolean or Date, and returns null when the key is
 * absent or maps to null. The static as* methods do the conversion. They accept a value already of
 * the target type, another Number, or text to parse.
 */
package com.midalor.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MapWrapper {

    /**
     * Used by asDate. Text must have a literal ".0" after the seconds to parse.
     */
    public static final DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.0", Locale.getDefault());

    private Map<String, Object> map;

    public MapWrapper(Map<String, Object> map) {
        this.map = map;
    }

    public static MapWrapper wrap(Object map) {
        return new MapWrapper((Map<String, Object>) map);
    }

    public String getString(String key) {
        Object value = map.get(key);
        return value == null ? null : value.toString();
    }

    public MapWrapper getMap(String key) {
        // A missing key gives a wrapper around null, and that wrapper's getters then throw
        // NullPointerException.
        return new MapWrapper((Map<String, Object>) map.get(key));
    }

    public Object[] getArray(String key) {
        Object value = map.get(key);
        return value == null ? null : (value instanceof List ? ((List) value).toArray() : (Object[]) value);
    }

    public Double getDouble(String key) {
        return asDouble(map.get(key));
    }

    public static Double asDouble(Object value) {
        // Other numbers are widened and text is parsed: 3 gives 3.0, and "2.5" gives 2.5. Text
        // that cannot be parsed throws NumberFormatException.
        return value == null ? null : (value instanceof Double ? (Double) value : (value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(value.toString())));
    }

    public Integer getInteger(String key) {
        return asInteger(map.get(key));
    }

    public static Integer asInteger(Object value) {
        // Non-integer numbers are truncated by intValue: 2.9 gives 2.
        return value == null ? null : (value instanceof Integer ? (Integer) value : (value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString())));    }

    public String getMoney(String key) {
        Double value = getDouble(key);
        // Uses grouping and two decimals in the default locale, so 1234.5 gives "1,234.50" in an
        // English locale.
        return value == null?null:String.format(Locale.getDefault(), "%,1.2f", value);
    }


    public Date getDate(String key) {
        return asDate(map.get(key));
    }

    public static Date asDate(Object value) {
        try {
            return value == null?null:(value instanceof Date?(Date)value:format.parse(value.toString()));
        } catch (ParseException e) {
            // Date text that cannot be parsed surfaces as an unchecked RuntimeException wrapping
            // the ParseException.
            throw new RuntimeException(e);
        }
    }

    public Boolean getBoolean(String key) {
        return asBoolean(map.get(key));
    }

    public static Boolean asBoolean(Object value) {
        // A number is true when its int value is nonzero, so 0.5 is false. Text is true only when
        // it equals "true" exactly.
        return value == null?null:(value instanceof Boolean?(Boolean)value:(value instanceof Number?((Number)value).intValue() != 0:"true".equals(value.toString())));
    }
}
