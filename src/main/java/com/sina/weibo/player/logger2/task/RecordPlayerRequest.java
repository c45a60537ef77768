/*
 * Copies a player request into PlaybackStats. A non-empty URL overwrites realUrl on every call.
 * The header block is parsed into a map only while requestHeaders is still null, so the first
 * parsed headers are the ones kept.
 */
package com.sina.weibo.player.logger2.task;

import android.text.TextUtils;

import com.sina.weibo.player.logger2.RecordTask;
import com.sina.weibo.player.logger2.model.PlaybackStats;

import java.util.HashMap;
import java.util.Map;

/**
 * Stores request details into stats, taking the URL into realUrl.
 */
public class RecordPlayerRequest extends RecordTask {
    private String headers;
    private String url;

    public RecordPlayerRequest(String url, String headers) {
        super("RecordPlayerRequest");
        this.url = url;
        this.headers = headers;
    }

    @Override // com.sina.weibo.player.logger2.RecordTask
    protected void apply(PlaybackStats stats) {
        if (!TextUtils.isEmpty(this.url)) {
            stats.realUrl = this.url;
        }
        if (stats.requestHeaders == null) {
            Map<String, String> params = parseHeaders(this.headers);
            if (params != null) {
                stats.requestHeaders = params;
            }
        }
    }

    /**
     * Splits CRLF-separated lines at the first colon only, so "Host: a:b" gives key "Host" and
     * value " a:b" with the leading space kept. Lines without a colon, or with an empty key or
     * value, are skipped. A duplicate key keeps its last value.
     */
    private Map<String, String> parseHeaders(final String headers) {
        if (TextUtils.isEmpty(headers)) {
            return null;
        }
        String[] items = headers.split("\r\n");
        if (items != null && items.length != 0) {
            Map<String, String> map = new HashMap<>();
            for (String item : items) {
                if (!TextUtils.isEmpty(item)) {
                    String[] splits = item.split(":", 2);
                    if (splits != null) {
                        if (splits.length < 2) {
                            continue;
                        } else {
                            String key = splits[0];
                            String val = splits[1];
                            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(val)) {
                                map.put(key, val);
                            }
                        }
                    }
                }
            }
            // Non-empty input with no usable line still returns an empty map, and that map is
            // stored.
            return map;
        }
        return null;
    }
}
