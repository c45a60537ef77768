/*
 * Callbacks for share, report and like actions on a single danmaku item.
 */
package com.weibo.planetvideo.danmaku;

import com.weibo.planetvideo.danmaku.item.BaseDanmaku;

public interface DanmakuActionListener {
    void onShare(BaseDanmaku item);
    void onReport(BaseDanmaku item);
    void onLike(BaseDanmaku item);
}
