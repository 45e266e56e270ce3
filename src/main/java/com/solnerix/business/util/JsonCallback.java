/*
 * Handles string responses from HTTP requests. It parses the body as a JSON object, checks its
 * result flag, and on success fills fields of the OnSuccess object from top-level keys by
 * reflection before calling it. Non-JSON bodies, false results and request errors are only logged.
 * The two on overloads set the callbacks and return this so they can be chained.
 */
package com.solnerix.business.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

import okhttp3.Call;

/**
 * 商家模块接口的回调：返回的 JSON 里 result 为 true 时交给 OnSuccess，
 * 请求结束（成功、失败或 result 为 false）后都调用 OnFinish。
 *
 * 调用 onSuccess 之前，会把 OnSuccess 实现类里声明的字段按同名的顶层 key 填上
 * （例如订单列表里的 int totleSize 和 List&lt;Map&lt;String,String&gt;&gt; data），
 * 调用方直接读这些字段。
 */
public class JsonCallback extends StringCallback {

    private OnSuccess onSuccess;
    private OnFinish onFinish;

    public JsonCallback on(OnSuccess onSuccess) {
        this.onSuccess = onSuccess;
        return this;
    }

    public JsonCallback on(OnFinish onFinish) {
        this.onFinish = onFinish;
        return this;
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        LogUtil.d("JsonCallback", call.request().url() + " " + e);
    }

    @Override
    public void onResponse(String response, int id) {
        JsonObject json;
        try {
            // Parsing throws for malformed text, and getAsJsonObject throws for arrays or
            // primitives. Both land in this catch and end handling without calling onSuccess.
            json = new JsonParser().parse(response).getAsJsonObject();
        } catch (RuntimeException e) {
            LogUtil.d("JsonCallback", "not json: " + response);
            return;
        }
        JsonElement result = json.get("result");
        // A missing or JSON-null result, or one that is an object or array, counts as failure. For
        // a string primitive Gson compares the text with "true", so "true" passes and 1 does not.
        boolean ok = result != null && result.isJsonPrimitive() && result.getAsBoolean();
        if (!ok) {
            JsonElement msg = json.get("msg");
            LogUtil.d("JsonCallback", "result false: " + (msg == null ? response : msg.toString()));
            return;
        }
        if (onSuccess != null) {
            // Fields are filled first so the callback can read them inside onSuccess. Example:
            // {"result":true,"totleSize":3} sets an int totleSize field to 3.
            fillFields(onSuccess, json);
            onSuccess.onSuccess(new JsonResult(response, json));
        }
    }

    @Override
    public void onAfter(int id) {
        if (onFinish != null) {
            onFinish.onFinish();
        }
    }

    /**
     * 按字段名从 json 顶层取值，按字段的声明类型（含泛型）转换后写入。
     */
    private static void fillFields(Object target, JsonObject json) {
        // getDeclaredFields covers only fields declared on the implementing class itself, not
        // inherited ones. Static and synthetic fields are skipped; synthetic fields include the
        // outer-instance reference of an anonymous class.
        for (Field field : target.getClass().getDeclaredFields()) {
            if (field.isSynthetic() || Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            JsonElement value = json.get(field.getName());
            // A missing or null key leaves the field at whatever value it already holds.
            if (value == null || value.isJsonNull()) {
                continue;
            }
            try {
                field.setAccessible(true);
                // The generic type tells Gson the element types of collection fields such as
                // List<Map<String,String>>.
                field.set(target, GsonUtil.getInstance().getGson().fromJson(value, field.getGenericType()));
            } catch (Exception e) {
                LogUtil.d("JsonCallback", "field " + field.getName() + ": " + e);
            }
        }
    }

    public interface OnSuccess {
        void onSuccess(JsonResult result);
    }

    public interface OnFinish {
        void onFinish();
    }

    /**
     * 一次成功的返回：result 是原始文本，getHashMapData 是 data 对象转成的 Map。
     */
    public static class JsonResult {
        public final String result;
        private final JsonObject json;

        JsonResult(String result, JsonObject json) {
            this.result = result;
            this.json = json;
        }

        /**
         * data 为 JSON 对象时转成 Map（数字为 Double，布尔为 Boolean，嵌套为 Map/List），否则为 null。
         */
        public Map<String, Object> getHashMapData() {
            // Converted on every call, so each call returns a fresh map.
            JsonElement data = json.get("data");
            if (data == null || !data.isJsonObject()) {
                return null;
            }
            return GsonUtil.getInstance().getGson().fromJson(data,
                    new TypeToken<Map<String, Object>>() {
                    }.getType());
        }
    }
}
