/*
 * Builds a comma-separated summary of the registered strategies whose current value counts as
 * enabled. Each entry from StrategyRegistry.getAll that has a non-empty name has its value looked
 * up by category and index. That value is checked by isEnabled and rendered by describeStrategy.
 */
package com.sina.weibo.player.logger2.monitor;

import android.text.TextUtils;

import com.sina.weibo.player.annotation.StrategyInfo;
import com.sina.weibo.player.config.StrategyRegistry;
import com.sina.weibo.player.utils.FailFast;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StrategySummary {

    public static String buildSummary() {
        StringBuilder sb = new StringBuilder();

        List<StrategyInfo> strategies = StrategyRegistry.getAll();
        if (strategies != null) {
            int count = strategies.size();
            for (int i = 0; i < count; i++) {
                StrategyInfo info = strategies.get(i);
                if (info == null || TextUtils.isEmpty(info.name)) {
                    continue;
                }

                Object value = StrategyRegistry.get(info.category).getValue(info.index);
                if (!isEnabled(value)) {
                    continue;
                }

                sb.append(describeStrategy(info, value));
                if (i < count - 1) {
                    sb.append(',');
                }
            }
        }

        return sb.toString();
    }

    /**
     * Booleans count as their own value and numbers count when their int part is non-zero, so 0.5
     * is off; any other non-null object counts as on.
     */
    private static boolean isEnabled(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        } else if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        } else {
            return value != null;
        }
    }

    /**
     * Renders the name, then .option when set, then a value suffix. Numbers whose int part is 1
     * add nothing, so 1.5 prints as the bare name, while 3 gives name:3. Strings keep their first
     * 10 characters plus "...". JSON objects and arrays show only their length, as name:{4} or
     * name:[2].
     */
    private static String describeStrategy(StrategyInfo s, Object v) {
        StringBuilder sb = new StringBuilder();
        sb.append(s.name);
        if (!TextUtils.isEmpty(s.option)) {
            sb.append('.').append(s.option);
        }

        // Only true reaches here, because isEnabled filtered out false.
        if (v instanceof Boolean) {
            return sb.toString();
        } else if (v instanceof Number) {
            if (((Number) v).intValue() == 1) {
                return sb.toString();
            } else {
                sb.append(':').append(v);
                return sb.toString();
            }
        } else if (v instanceof String) {
            sb.append(':');
            String str = (String) v;
            if (str.length() > 10) {
                sb.append(str.substring(0, 10)).append("...");
            } else {
                sb.append(str);
            }
            return sb.toString();
        } else if (v instanceof JSONObject) {
            sb.append(':').append('{').append(((JSONObject) v).length()).append('}');
            return sb.toString();
        } else if (v instanceof JSONArray) {
            sb.append(':').append('[').append(((JSONArray) v).length()).append(']');
            return sb.toString();
        } else {
            // Other types are passed to FailFast and still rendered as the bare name.
            FailFast.failFast("type is NOT supported: " + v);
            return sb.toString();
        }
    }
}
