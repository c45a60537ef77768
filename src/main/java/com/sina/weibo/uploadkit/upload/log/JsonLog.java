/*
 * Wraps one JSONObject that starts with a "type" key and collects more key/value pairs. A pair
 * that put rejects is printed and left out.
 */
package com.sina.weibo.uploadkit.upload.log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One log record of a type, as key/value pairs.
 */
public class JsonLog {
    private final JSONObject mContent = new JSONObject();

    public JsonLog(String type) {
        put("type", type);
    }

    public void put(String key, Object value) {
        try {
            mContent.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the live object, so later puts show up in it.
     */
    public JSONObject toJson() {
        return mContent;
    }

    @Override
    public String toString() {
        return mContent.toString();
    }
}
