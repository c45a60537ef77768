/*
 * Builds a single-line log string of key:value pairs joined by '|' through chained append calls,
 * and toString returns the text so far. appendInt, appendLong and appendString only forward to the
 * matching append overloads. For example, append("net", "wifi").append("ms", 120L) yields
 * "net:wifi|ms:120".
 */
package com.sina.weibo.player.logger2.model;

import android.text.TextUtils;

public class LogBuilder {

    private StringBuilder buffer;

    public LogBuilder() {
        buffer = new StringBuilder();
    }

    public LogBuilder append(String key, int val) {
        appendSeparator();
        buffer.append(key).append(':').append(val);
        return this;
    }

    public LogBuilder append(String key, long val) {
        appendSeparator();
        buffer.append(key).append(':').append(val);
        return this;
    }

    public LogBuilder append(String key, String val) {
        appendSeparator();
        // A null value is written as the text "null".
        buffer.append(key).append(':').append(val);
        return this;
    }

    public LogBuilder appendInt(String key, int val) {
        return append(key, val);
    }

    public LogBuilder appendLong(String key, long val) {
        return append(key, val);
    }

    public LogBuilder appendString(String key, String val) {
        return append(key, val);
    }

    /**
     * A separator goes in only once something is buffered, so the first pair has no leading '|'.
     */
    private void appendSeparator() {
        if (!TextUtils.isEmpty(buffer)) {
            buffer.append('|');
        }
    }

    @Override
    public String toString() {
        return buffer.toString();
    }
}
