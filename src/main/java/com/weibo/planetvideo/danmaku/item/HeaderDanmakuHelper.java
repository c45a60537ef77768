/*
 * Keeps one shared header state for each itemId and videoKey pair in a static list, so all items
 * of the same video and player read the same flags. getState returns the matching state or creates
 * and stores a new one, and nothing in this class removes entries.
 */
package com.weibo.planetvideo.danmaku.item;

import android.text.TextUtils;

import com.weibo.planetvideo.danmaku.DanmakuLogger;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 描述：头条Helper
 */
public class HeaderDanmakuHelper {

    private static List<HeaderDanmakuState> states = new LinkedList<>();

    public static long lastTime = 0;

    /**
     * 头条状态
     */
    public static class HeaderDanmakuState {
        public String itemId; // 视频ID
        public String videoKey; // 播放器标记key
        public boolean showFinished = false; // 头条: 头条是否已经显示结束
        public boolean hasHeader; // 头条：是否有头条弹幕
        public boolean released; // 头条：状态是否已释放
        /**
         * Stamped from SystemClock.elapsedRealtime by HeaderDanmaku; 0 means the header has not
         * been seen yet.
         */
        public long firstShowTime; // 头条：头条弹幕第一次出现的时间

        public boolean isShowFinished() {
            if (DanmakuLogger.debugEnabled) {
                log("isHeaderDanmakuShowFinish");
            }
            return showFinished;
        }

        /**
         * Ignored once released, so a released state keeps its last showFinished value.
         */
        public void setShowFinished(boolean showFinished) {
            if (released) {
                return;
            }
            this.showFinished = showFinished;
        }

        /**
         * True only when there is a header, the state is not released, the header has been seen
         * and it has not finished. Other items are therefore held only after firstShowTime is
         * stamped.
         */
        public boolean needsHeaderShow() {
            if (!hasHeader) {
                return false;
            }
            if (released) {
                return false;
            }
            if (firstShowTime == 0) {
                return false;
            }
            return !showFinished;
        }

        @Override
        public String toString() {
            return "itemId:" + itemId + ", videoKey:" + videoKey
                    + ", hasHeaderDanmaku:" + hasHeader
                    + ", headerDanmakuShowFinish:" + showFinished
                    + ", stateRelease:" + released;
        }

        private void log(String message) {
            DanmakuLogger.log("HeaderDanmakuState", message);
        }
    }

    /**
     * 获取弹幕头条状态
     */
    public static HeaderDanmakuState getState(String itemId, String videoKey) {
        HeaderDanmakuState state;
        Iterator<HeaderDanmakuState> it = states.iterator();
        while (it.hasNext()) {
            state = it.next();
            if (TextUtils.equals(state.itemId, itemId) && TextUtils.equals(state.videoKey, videoKey)) {
                DanmakuLogger.log("HeaderDanmakuHelper", "getHeaderDanmakuState:" + state);
                return state;
            }
        }
        state = new HeaderDanmakuState();
        state.itemId = itemId;
        state.videoKey = videoKey;
        states.add(state);
        DanmakuLogger.log("HeaderDanmakuHelper", "getHeaderDanmakuState:" + state);
        return state;
    }

}
