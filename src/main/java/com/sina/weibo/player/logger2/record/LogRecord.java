/*
 * Holds one log entry: a type, an immediately flag and a map of extra fields that is later
 * flattened to JSON. Values enter through put, which skips empty keys and null values; the putAll
 * overloads route through it, while putBundle writes straight into the map. toJson emits the type
 * as act, the flag as act_type 1 or 0, then each extra with a non-empty key and non-null value.
 */
package com.sina.weibo.player.logger2.record;

import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.player.utils.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LogRecord {

    public final String type;
    public final boolean immediately;

    /**
     * Keys are never empty when added through put or putBundle, but putBundle can store null
     * values, which toJson skips.
     */
    private Map<String, Object> extras = new HashMap<>();

    /**
     * Copies the type and flag and re-adds the source's extras through putAll, so the new record
     * fills its own map.
     */
    public LogRecord(LogRecord record) {
        type = record.type;
        immediately = record.immediately;
        putAll(record.extras);
    }

    public LogRecord(String type) {
        if (TextUtils.isEmpty(type)) {
            throw new IllegalArgumentException("Cannot create a record without type");
        }
        this.type = type;
        this.immediately = false;
    }

    /**
     * Records made this way always use the type actionlog, whereas the String constructor always
     * sets immediately to false.
     */
    public LogRecord(boolean immediately) {
        this.type = "actionlog";
        this.immediately = immediately;
    }

    public String getString(String key) {
        Object value = TextUtils.isEmpty(key) ? null : extras.get(key);
        return (value instanceof String) ? (String) value : null;
    }

    /**
     * Returns null for an empty key, a missing value or a value not of the requested class; type
     * itself must not be null.
     */
    public <T> T get(String key, Class<T> type) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        Object value = this.extras.get(key);
        if (type.isInstance(value)) {
            return type.cast(value);
        }
        return null;
    }

    public void put(String key, Object value) {
        if (TextUtils.isEmpty(key) || value == null) {
            return;
        }
        this.extras.put(key, value);
    }

    public void putAll(android.os.Bundle data) {
        if (data == null) {
            return;
        }
        for (String key : data.keySet()) {
            put(key, data.get(key));
        }
    }

    public void putAll(Map data) {
        if (data == null) {
            return;
        }
        for (Object object : data.entrySet()) {
            if (object == null) {
                continue;
            }
            Map.Entry theEntry = (Map.Entry) object;
            Object theKey = theEntry.getKey();
            Object theValue = theEntry.getValue();
            // Non-string keys are stored by their toString; a null key stays null and put drops
            // it.
            String newKey = theKey != null ? theKey.toString() : null;
            put(newKey, theValue);
        }
    }

    public void putBundle(Bundle data) {
        if (data == null) {
            return;
        }
        for (String key : data.keySet()) {
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            this.extras.put(key, data.get(key));
        }
    }

    public boolean contains(String key) {
        return TextUtils.isEmpty(key) ? false : extras.containsKey(key);
    }

    @Override
    public String toString() {
        return "LogEntity[type = " + type + ", immediately = " + immediately + ", content size = " + (extras != null ? extras.size() : 0) + "]";
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Extras are written after act and act_type, so an extra named act or act_type
            // replaces them.
            jsonObject.put("act", type);
            jsonObject.put("act_type", immediately ? 1 : 0);
            if (extras != null) {
                for (Map.Entry<String, Object> entry : extras.entrySet()) {
                    if (entry == null) {
                        continue;
                    }
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    if (TextUtils.isEmpty(key) || value == null) {
                        continue;
                    }
                    jsonObject.put(key, value);
                }
            }
        } catch (JSONException e) {
            // Logs the error and falls through, returning only the fields written before the
            // failure.
            Logger.logError(this, e);
        }
        return jsonObject;
    }
}
