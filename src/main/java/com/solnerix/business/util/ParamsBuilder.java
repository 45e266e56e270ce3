/*
 * A HashMap of string pairs whose addParams returns the map itself so entries can be chained; a
 * repeated key keeps only the last value.
 */
package com.solnerix.business.util;

import java.util.HashMap;

/**
 * 请求参数（或请求头）的 Map，addParams 可以连写。
 */
public class ParamsBuilder extends HashMap<String, String> {

    public ParamsBuilder addParams(String key, String value) {
        put(key, value);
        return this;
    }
}
