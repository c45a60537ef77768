/*
 * Keeps playback positions in a process-wide map keyed by each source's play-position key,
 * returning 0 for unknown or empty keys, and announces every stored position on the bus from
 * HttpClientHolder. The VideoSource overloads only extract the key and delegate to the String
 * ones.
 */
package com.sina.weibo.player.core;

import android.text.TextUtils;

import com.sina.weibo.player.model.VideoSource;
import com.sina.weibo.player.utils.HttpClientHolder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * ClassName:PlayPositionCache
 * Function: 本地缓存视频播放位置
 */
public final class PlayPositionCache
{
    /**
     * A ConcurrentHashMap, so positions can be read and written from several threads at once;
     * entries stay for the life of the process, as nothing in this class removes them.
     */
    private static Map<String, Integer> positions = new ConcurrentHashMap<>();

    public static int getPosition(VideoSource source)
    {
        return getPosition(source != null ? source.getPlayPositionKey() : null);
    }

    public static int getPosition(String key)
    {
        Integer position = !TextUtils.isEmpty(key) ? positions.get(key) : null;
        // An unsaved key and a saved 0 both read as 0.
        return position != null ? position : 0;
    }

    public static void savePosition(VideoSource source, int position)
    {
        savePosition(source != null ? source.getPlayPositionKey() : null, position);
    }

    /**
     * Negative positions and empty keys are ignored. Each stored position is also posted as a
     * PositionEvent through HttpClientHolder's bus.
     */
    public static void savePosition(String key, int position)
    {
        if (!TextUtils.isEmpty(key) && position >= 0) {
            positions.put(key, position);
            HttpClientHolder.getBus().post(new PositionEvent(key, position));
        }
    }

    public static class PositionEvent
    {
        public final String key;
        public final int position;

        public PositionEvent(String key, int position)
        {
            this.key = key;
            this.position = position;
        }
    }
}
