/*
 * Holds the parsed answer as an error code plus a list of entries, each carrying one liked flag;
 * there are no setters, and a missing list stays null.
 */
package com.weibo.planetvideo.danmaku.model;

import java.util.List;

/**
 * Answer of barrage/danmaku/exist_like: whether the user liked the danmaku.
 */
public class DanmakuExistLikeResponse {
    private int error_code;
    private List<ResponseBean> response;

    public int getError_code() {
        return error_code;
    }

    public List<ResponseBean> getResponse() {
        return response;
    }

    public static class ResponseBean {
        private boolean liked;

        public boolean isLiked() {
            return liked;
        }
    }
}
