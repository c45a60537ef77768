/*
 * Answers four API paths locally instead of over the network, after first adding an identity
 * header to every request that has a path. For each handled path it gets the result through
 * ExpireChecker or PlaybackRequests, supplies raw response text, a FixedResponseParser holding the
 * finished object, or both, and returns true. All other paths return false.
 */
package com.sina.weibo.player.utils;

import android.text.TextUtils;

import com.sina.weibo.playback.PlaybackRequests;
import com.sina.weibo.player.expire.ExpireChecker;
import com.sina.weibo.player.net.NetRequest;
import com.sina.weibo.player.strategy.VideoUrlSwitcher;

import org.json.JSONObject;

/**
 * 双端API劫持，直接返回
 *
 */
public class ApiRequestInterceptor implements NetRequest.RequestInterceptor {

    /**
     * Ignores the response text and returns the value given at construction, so the request's
     * parse step yields the locally computed object.
     */
    private static class FixedResponseParser<T> implements NetRequest.ResponseParser<T> {

        private T value;

        public FixedResponseParser(T value) {
            this.value = value;
        }

        @Override
        public T parse(String response) {
            return value;
        }

    }

    @Override
    public boolean intercept(NetRequest request) {
        final String urlPath = request.getPath();
        if (TextUtils.isEmpty(urlPath)) {
            return false;
        }
        // The header is added before the switch, so requests on paths this interceptor does not
        // handle also carry it.
        request.addHeader("identity", "global");
        switch (urlPath) {
            case "!/statuses/get_ssig_url":
                String url = request.getStringParam("url");
                try {
                    final String antiLeechUrl = ExpireChecker.getSsigUrl(url);
                    request.setResponse(antiLeechUrl, null);
                    request.setParser(new FixedResponseParser<>(antiLeechUrl));
                } catch (Exception e) {
                    // 获取失败时不设置结果
                }
                // Returns true even when the lookup failed, with neither a response nor a parser
                // set.
                return true;
            case "video/machine":
                String regMachine = PlaybackRequests.registerMachine();
                if (!TextUtils.isEmpty(regMachine)) {
                    // Only the response text is set here; the request keeps the parser it already
                    // had.
                    request.setResponse(regMachine, null);
                }
                return true;
            case "!/multimedia/apply_play_strategy":
                try {
                    final VideoUrlSwitcher.SwitchResult switchResult = PlaybackRequests.applyPlayStrategy(request);
                    if (switchResult != null) {
                        request.setParser(new FixedResponseParser<>(switchResult));
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // Errors from applyPlayStrategy are printed and swallowed, and the path still
                // counts as handled.
                return true;
            case "!/multimedia/playback/batch_get":
                JSONObject response = PlaybackRequests.batchGetPlayback(request);
                if (response != null) {
                    request.setParser(new FixedResponseParser<>(response));
                }
                return true;
            default:
                break;
        }
        return false;
    }

}
