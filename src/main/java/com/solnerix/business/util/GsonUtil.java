/*
 * Holds one lazily created Gson behind a synchronized singleton, so every caller parses with the
 * same instance.
 */
package com.solnerix.business.util;

import com.google.gson.Gson;

/**
 * 全局共用的一个 Gson。
 */
public class GsonUtil {

    private static GsonUtil instance;
    private final Gson gson = new Gson();

    private GsonUtil() {
    }

    /**
     * synchronized makes the null check and the creation atomic, so concurrent first calls still
     * get a single instance.
     */
    public static synchronized GsonUtil getInstance() {
        if (instance == null) {
            instance = new GsonUtil();
        }
        return instance;
    }

    public Gson getGson() {
        return gson;
    }

    public <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }
}
