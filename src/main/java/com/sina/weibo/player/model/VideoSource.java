package com.sina.weibo.player.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One video to play: its id, the path and track the resolver chose, its play parameters and the
 * business data the app and the SDK attach to it by key. Two sources are equal when their ids are.
 */
public class VideoSource {

    private final String uniqueId;
    private String path;
    private String cacheKey;
    private String videoType;
    private String playPositionKey;
    private PlayParams playParams;
    private VideoTrack playTrack;
    private List<VideoTrack> tracks;
    private final Map<String, String> headers = new HashMap<>();
    private final Map<String, Object> businessInfo = new HashMap<>();

    private VideoSource(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    /**
     * Null for an empty id.
     */
    public static VideoSource create(String uniqueId) {
        if (TextUtils.isEmpty(uniqueId)) {
            return null;
        }
        return new VideoSource(uniqueId);
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public String getVideoType() {
        return videoType;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    /**
     * The key under which PlayPositionCache keeps the position; the id when none was set.
     */
    public String getPlayPositionKey() {
        return playPositionKey != null ? playPositionKey : uniqueId;
    }

    public void setPlayPositionKey(String playPositionKey) {
        this.playPositionKey = playPositionKey;
    }

    public PlayParams getPlayParams() {
        return playParams;
    }

    public void setPlayParams(PlayParams playParams) {
        this.playParams = playParams;
    }

    public VideoTrack getPlayTrack() {
        return playTrack;
    }

    public void setPlayTrack(VideoTrack playTrack) {
        this.playTrack = playTrack;
    }

    public List<VideoTrack> getTracks() {
        return tracks;
    }

    public void setTracks(List<VideoTrack> tracks) {
        this.tracks = tracks != null ? new ArrayList<>(tracks) : null;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * Takes over what a resolve decided for the other source: path, cache key, track and tracks.
     */
    public void copyPlayInfo(VideoSource other) {
        if (other == null) {
            return;
        }
        path = other.path;
        cacheKey = other.cacheKey;
        playTrack = other.playTrack;
        setTracks(other.tracks);
    }

    public synchronized void putBusinessInfo(String key, Object value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            businessInfo.remove(key);
        } else {
            businessInfo.put(key, value);
        }
    }

    /**
     * The value under key when it is of the given type, else null.
     */
    public synchronized <T> T getBusinessInfo(String key, Class<T> type) {
        Object value = businessInfo.get(key);
        return type != null && type.isInstance(value) ? type.cast(value) : null;
    }

    public synchronized Object removeBusinessInfo(String key) {
        return businessInfo.remove(key);
    }

    public synchronized <T> T removeBusinessInfo(String key, Class<T> type) {
        Object value = businessInfo.get(key);
        if (type != null && type.isInstance(value)) {
            businessInfo.remove(key);
            return type.cast(value);
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return o instanceof VideoSource && TextUtils.equals(uniqueId, ((VideoSource) o).uniqueId);
    }

    @Override
    public int hashCode() {
        return uniqueId != null ? uniqueId.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "VideoSource{" + uniqueId + "}";
    }
}
