/*
 * Converts org.json text into plain Java collections, recursively through toObject. Objects become
 * HashMaps, arrays become ArrayLists, JSONObject.NULL becomes null, and other values pass through
 * unchanged. The public entry points parse a string as an object, an array, or an array of
 * objects. Malformed text raises JSONException.
 */
package com.midalor.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    public static Map<String, Object> toMap(String jsonStr) throws JSONException {
        return toMap(new JSONObject(jsonStr));
    }

    private static Object toObject(Object o) throws JSONException {
        // Values are converted at every depth, so {"a":[{"b":null}]} gives a map whose "a" list
        // holds a map with "b" mapped to null.
        if (o == JSONObject.NULL) {
            return null;
        } else if (o instanceof JSONArray) {
            o = toList((JSONArray) o);
        } else if (o instanceof JSONObject) {
            o = toMap((JSONObject) o);

        }
        return o;
    }

    private static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < array.length(); i++) {
            Object value = toObject(array.get(i));
            list.add(value);
        }
        return list;
    }

    private static List<Map<String, Object>> toListmap(JSONArray array) throws JSONException {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < array.length(); i++) {
            // Each element must be a JSON object; a number or string element fails this cast with
            // ClassCastException, not JSONException.
            JSONObject json_data = (JSONObject) array.get(i);

            list.add(toMap(json_data));
        }
        return list;
    }

    private static Map<String, Object> toMap(JSONObject obj) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> i = obj.keys();
        while (i.hasNext()) {
            String name = i.next();
            Object value = toObject(obj.get(name));
            map.put(name, value);
        }
        return map;
    }

    public static List<Object> toList(String jsonStr) throws JSONException {
        return toList(new JSONArray(jsonStr));
    }

    public static List<Map<String, Object>> toListmap(String jsonStr) throws JSONException {
        return toListmap(new JSONArray(jsonStr));
    }

}
