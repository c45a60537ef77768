/*
 * Read-only view of one player's playback statistics: frame size, rotation, position, buffered
 * percentage, extras, HTTP status counts, and a speed ratio and first-frame trace chosen by
 * protocol.
 */
package com.sina.weibo.player.core;

import android.os.Bundle;

import tv.danmaku.ijk.media.player.WeiboMediaFirstFrameTraceInfo;
import tv.danmaku.ijk.media.player.WeiboMediaPlayerHttpStatusStatistics;

public interface PlayerStats {

    float getSpeedRatio(int protocol);

    int getVideoWidth();

    int getVideoHeight();

    WeiboMediaFirstFrameTraceInfo getFirstFrameTrace(int protocol);

    int getBufferedPercent();

    int getRotation();

    int getPosition();

    Bundle getExtras();

    WeiboMediaPlayerHttpStatusStatistics getHttpStatistics();
}
