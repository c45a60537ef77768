/*
 * Converts between org.json objects, Android Bundles and string maps. JSON to Bundle walks each
 * key and stores the value with the Bundle putter for its boxed type, falling back to its text.
 * Bundle to JSON or map flattens every value with String.valueOf, so types are not kept on the way
 * back.
 */
package com.weibo.planetvideo.utils;

import android.os.Bundle;

import com.weibo.planetvideo.framework.utils.LogUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class BundleUtil {

    /**
     * 将json对象键值对设置到bundle中
     */
    public static Bundle jsonToBundle(JSONObject jsonObject) {
        final Bundle bundle = new Bundle();
        try {
            // The conversion fills its own Bundle, and putAll copies it only if conversion
            // finishes, so a failure returns an empty Bundle rather than a half-filled one.
            bundle.putAll(convertJsonToBundle(jsonObject));
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return bundle;
    }

    /**
     * 将json对象键值对转换为Bundle
     */
    public static Bundle convertJsonToBundle(JSONObject json) {
        // A null object gives an empty Bundle.
        Bundle bundle = new Bundle();
        if (json == null) {
            return bundle;
        }

        if (json != null) {
            // copy all extras
            String key;
            Object value;
            for (Iterator<String> iter = json.keys(); iter.hasNext();) {
                key = iter.next();
                value = json.opt(key);
                if (value != null) {
                    putBundleValue(bundle, key, value);
                }
            }
        }
        return bundle;
    }

    /**
     * Bundle数据转json
     */
    public static JSONObject bundleToJson(Bundle bundle) {
        JSONObject jsonObject = new JSONObject();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                // Every value becomes text: an int 5 is stored as "5" and a null value as "null".
                putJsonValue(jsonObject, key, String.valueOf(bundle.get(key)));
            }
        }
        return jsonObject;
    }

    /**
     * Bundle转Map
     */
    public static HashMap<String, String> bundleToMap(Bundle data) {
        HashMap<String, String> datamap = new HashMap<>();
        if (data == null) {
            return datamap;
        }
        for (String key : data.keySet()) {
            datamap.put(key, String.valueOf(data.get(key)));
        }
        return datamap;
    }

    public static void putJsonValue(JSONObject json, String key, Object value) {
        try {
            // putOpt skips a null key or value; a JSONException is logged and that key is left
            // out.
            json.putOpt(key, value);
        } catch (JSONException e) {
            LogUtils.logException(e);
        }
    }

    private static void putBundleValue(Bundle bundle, String key, Object value) {
        if (value != null) {
            // org.json parses numbers as Integer, Long or Double, so JSON 3 goes to putInt and 3.5
            // to putDouble.
            if (value instanceof String) {
                bundle.putString(key, String.valueOf(value));
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer)value);
            } else if (value instanceof Short) {
                bundle.putShort(key, (Short)value);
            } else if (value instanceof Character) {
                bundle.putChar(key, (Character)value);
            } else if (value instanceof Byte) {
                bundle.putByte(key, (Byte)value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long)value);
            } else if (value instanceof Float) {
                bundle.putFloat(key, (Float)value);
            } else if (value instanceof Double) {
                bundle.putDouble(key, (Double)value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean)value);
            } else {
                // Anything else, including nested objects, arrays and JSONObject.NULL, is stored
                // as its text, so a JSON null becomes "null".
                bundle.putString(key, String.valueOf(value));
            }
        }
    }
}
