/*
 * Records one HTTP response in PlaybackStats by parsing its status code and headers with
 * NetUtils2. Each redirect is appended to urlList. The first non-redirect positive code sets
 * httpCode and responseHeaders.
 */
package com.sina.weibo.player.logger2.task;

import android.text.TextUtils;

import com.sina.weibo.player.logger2.RecordTask;
import com.sina.weibo.player.logger2.model.PlaybackStats;
import com.sina.weibo.player.net.NetUtils2;

import java.util.ArrayList;
import java.util.Map;

/**
 * Records a response status parsed from the response string.
 */
public class RecordPlayerResponse extends RecordTask {
    private String response;

    public RecordPlayerResponse(String response) {
        super("RecordPlayerResponse");
        this.response = response;
    }

    @Override // com.sina.weibo.player.logger2.RecordTask
    protected void apply(PlaybackStats stats) {
        int code = NetUtils2.parseStatusCode(this.response);
        // A code of 0 or below records nothing.
        if (code <= 0) {
            return;
        }
        // A redirect is stored as the code alone, or as code, colon and Location value when that
        // header is non-empty; for example, 302 with a location becomes "302:" followed by it.
        if (code >= 300 && code <= 399) {
            StringBuilder result = new StringBuilder();
            result.append(code);
            Map<String, String> headers = NetUtils2.parseHeaders(this.response);
            String location = headers != null ? headers.get("Location") : null;
            if (!TextUtils.isEmpty(location)) {
                result.append(":");
                result.append(location);
            }
            if (stats.urlList == null) {
                stats.urlList = new ArrayList();
            }
            stats.urlList.add(result.toString());
        } else if (stats.httpCode <= 0) {
            stats.httpCode = code;
            Map<String, String> headers = NetUtils2.parseHeaders(this.response);
            if (headers != null) {
                stats.responseHeaders = headers;
            }
        }
    }
}
