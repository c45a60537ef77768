/*
 * Serializes and parses JSON through one static Gson instance, which Gson allows to be shared
 * across threads. Passing a Type lets callers parse generic types such as lists.
 */
package com.weibo.planetvideo.framework.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * One shared Gson.
 */
public class GsonUtils {
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }
}
