/*
 * Converts between JSONObject, Bundle, string maps and a "key:value|key:value" text format.
 * JSON-to-Bundle and text-to-Bundle conversion goes through `putBundleValue`, which keeps
 * primitive types and re-parses nested JSON into serializable Extra types. Bundle-to-JSON
 * conversion goes through `putJsonOpt`, which logs JSON errors instead of throwing. Null inputs
 * yield empty results, except in `mapToJson`.
 */
package com.weibo.planetvideo.framework.utils;

import android.os.Bundle;
import android.text.TextUtils;

import com.weibo.planetvideo.framework.gson.ExtraJSONArray;
import com.weibo.planetvideo.framework.gson.ExtraJSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BundleJsonUtils {
    public static Bundle jsonToBundle(JSONObject jsonObject) {
        Bundle bundle = new Bundle();
        if (jsonObject == null) {
            return bundle;
        }
        Iterator<String> iterator = jsonObject.keys();
        String key = null;
        Object value = null;
        while (iterator.hasNext()) {
            key = iterator.next();
            // `opt` returns JSONObject.NULL for JSON nulls, which is non-null. It falls to
            // `putBundleValue`'s last branch and is stored as the string "null".
            value = jsonObject.opt(key);
            if (value != null) {
                putBundleValue(bundle, key, value);
            }
        }
        return bundle;
    }

    public static JSONObject bundleToJson(Bundle bundle) {
        JSONObject jsonObject = new JSONObject();
        if (bundle != null) {
            Set<String> sets = bundle.keySet();
            for(String key : sets) {
                // Every value is stringified, so a null Bundle value becomes "null".
                // `copyBundleToJson` keeps the original objects instead.
                putJsonOpt(jsonObject, key, String.valueOf(bundle.get(key)));
            }
        }
        return jsonObject;
    }

    public static void copyBundleToJson(Bundle bundle, JSONObject jsonObject) {
        if (bundle == null) {
            return;
        }
        Set<String> sets = bundle.keySet();
        for (String key : sets) {
            putJsonOpt(jsonObject, key, bundle.get(key));
        }
    }

    public static Map<String, String> jsonToMap(JSONObject jsonObject) {
        Map<String, String> map = new HashMap<String, String>();
        if (jsonObject == null) {
            return map;
        }
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // `optString` gives "" for absent values, and empty values are skipped, so the map
            // holds only non-empty strings.
            String value = jsonObject.optString(key);
            if (!TextUtils.isEmpty(value)) {
                map.put(key, value);
            }
        }
        return map;
    }

    public static HashMap<String, String> bundleToMap(Bundle bundle) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (bundle == null) {
            return map;
        }
        Set<String> keys = bundle.keySet();
        for (String key : keys) {
            // Null Bundle values are stored as the string "null".
            map.put(key, String.valueOf(bundle.get(key)));
        }
        return map;
    }

    public static Bundle mapToBundle(Map<String, String> map) {
        Bundle bundle = new Bundle();
        if (map == null) {
            return bundle;
        }
        Set<String> keys = map.keySet();
        for (String key : keys) {
            bundle.putString(key, map.get(key));
        }
        return bundle;
    }

    public static Bundle stringToBundle(String strParams) {
        Bundle bundle = new Bundle();
        if (TextUtils.isEmpty(strParams)) {
            return bundle;
        }
        try {
            // "a:1|b:x" yields strings a="1" and b="x". Empty segments are skipped.
            String[] params = strParams.split("\\|");
            for (String param : params) {
                if (TextUtils.isEmpty(param)) {
                    continue;
                }
                String[] mapValue = param.split(":");
                // Only segments with exactly one ':' are kept, so "a:b:c" and "a" are dropped.
                if (mapValue.length == 2) {
                    putBundleValue(bundle, mapValue[0], mapValue[1]);
                }
            }
        } catch (Exception e) {
            LogUtils.e("CollectionHelper", e);
        }
        return bundle;
    }

    public static Map<String, Object> stringToMap(String strParams) {
        Map<String, Object> map = new HashMap<String, Object>();
        if (TextUtils.isEmpty(strParams)) {
            return map;
        }
        try {
            String[] params = strParams.split("\\|");
            for (String param : params) {
                if (TextUtils.isEmpty(param)) {
                    continue;
                }
                String[] mapValue = param.split(":");
                // A segment with no ':' throws here. The catch logs it, and only entries before
                // that segment remain. With "a:b:c", key a maps to "b".
                map.put(mapValue[0], mapValue[1]);
            }
        } catch (Exception e) {
            LogUtils.e("CollectionHelper", e);
        }
        return map;
    }

    public static JSONObject mapToJson(Map<String, Object> map) {
        JSONObject jsonObject = new JSONObject();
        // `map` must be non-null.
        Set<String> keys = map.keySet();
        for (String key : keys) {
            putJsonOpt(jsonObject, key, map.get(key));
        }
        return jsonObject;
    }

    public static void putJsonOpt(JSONObject jsonObject, String key, Object value) {
        try {
            // `putOpt` does nothing when the key or value is null, so null map entries leave no
            // key.
            jsonObject.putOpt(key, value);
        } catch (JSONException e) {
            LogUtils.printStackTrace(e);
        }
    }

    private static void putBundleValue(Bundle bundle, String key, Object value) {
        if (value == null) {
            return;
        }
        if (value instanceof String) {
            bundle.putString(key, String.valueOf(value));
        } else if (value instanceof Integer) {
            bundle.putInt(key, (int) value);
        } else if (value instanceof Short) {
            bundle.putShort(key, (short) value);
        } else if (value instanceof Character) {
            bundle.putChar(key, (char) value);
        } else if (value instanceof Byte) {
            bundle.putByte(key, (byte) value);
        } else if (value instanceof Long) {
            bundle.putLong(key, (long) value);
        } else if (value instanceof Float) {
            bundle.putFloat(key, (float) value);
        } else if (value instanceof Double) {
            bundle.putDouble(key, (double) value);
        } else if (value instanceof Boolean) {
            bundle.putBoolean(key, (boolean) value);
        } else if (value instanceof JSONObject) {
            JSONObject obj = (JSONObject) value;
            try {
                ExtraJSONObject extraJSONObject = new ExtraJSONObject(obj.toString());
                bundle.putSerializable(key, extraJSONObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (value instanceof JSONArray) {
            JSONArray obj = (JSONArray) value;
            try {
                ExtraJSONArray extraJSONArray = new ExtraJSONArray(obj.toString());
                bundle.putSerializable(key, extraJSONArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            bundle.putString(key, String.valueOf(value));
        }
    }
}
