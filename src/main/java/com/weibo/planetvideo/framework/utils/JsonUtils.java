/*
 * Thin static wrappers that send all JSON conversion through one shared Gson instance with default
 * settings. Gson instances are thread-safe, so concurrent callers can share that one field.
 */
package com.weibo.planetvideo.framework.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class JsonUtils {
    private static Gson gson = new Gson();

    public static <T> T fromJsonElement(JsonElement json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    /**
     * Takes a java.lang.reflect.Type so that generic targets, such as a parameterized list, can be
     * parsed, which a Class argument cannot express.
     */
    public static <T> T fromJsonType(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public static String toJson(Object src) {
        return gson.toJson(src);
    }
}
