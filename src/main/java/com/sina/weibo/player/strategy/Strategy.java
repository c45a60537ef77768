/*
 * Wraps a strategy JSON object as its serialized text. Equality and hashing are plain comparisons
 * of that string, so two strategies match exactly when their JSON text is identical.
 */
package com.sina.weibo.player.strategy;

import android.text.TextUtils;

import org.json.JSONObject;

public class Strategy {

    private final String json;

    static Strategy fromJson(JSONObject data) {
        if (data == null) {
            return null;
        }
        // The text is captured once here because equals, hashCode and toString all depend on it.
        String json = data.toString();
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return new Strategy(json);
    }

    private Strategy(String json) {
        this.json = json;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        if (obj instanceof Strategy) {
            Strategy strategy = (Strategy) obj;
            return TextUtils.equals(json, strategy.json);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return json.hashCode();
    }

    @Override
    public String toString() {
        return json;
    }
}
