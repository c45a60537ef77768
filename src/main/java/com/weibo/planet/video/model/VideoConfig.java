/*
 * Holds video playback settings read from JSON. Each field starts at its DEFAULT_ value and is
 * overwritten only by keys present in the object, so a null JSON object leaves all defaults in
 * place. The no-argument constructor applies the defaults directly. The string and JSONObject
 * constructors pass their input to BaseModel and then log the resulting state. The h265 getter and
 * the offline time getters fall back to defaults when the stored value is empty.
 */
package com.weibo.planet.video.model;

import android.text.TextUtils;

import com.weibo.planet.framework.account.model.BaseModel;
import com.weibo.planet.framework.exception.WeiboParseException;
import com.weibo.planet.framework.utils.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 视频播放配置
 */

public class VideoConfig extends BaseModel implements Serializable {

    public static final String TAG = VideoConfig.class.getSimpleName();

    public static final int DEFAULT_BITRATE = 1200;
    public static final int DEFAULT_DURATION = 300;
    public static final int DEFAULT_SIZE = 1024;
    public static final int DEFAULT_DEFINITION = 480;
    public static final String DEFAULT_H265 = "N/A";
    public static final long DEFAULT_VIDEO_PLAY_CONNECT_TIMEOUT = 10000;
    public static final long DEFAULT_VIDEO_PLAY_SOCKET_TIMEOUT = 10000;
    public static final String DEFAULT_OFFLINE_VIDEO_START_TIME = "06:00";
    public static final String DEFAULT_OFFLINE_VIDEO_END_TIME = "18:00";

    public static final String HARDWARE = "Hardware";
    public static final String SOFTWARE = "Software";
    public static final String NA = "N/A";

    private int bitrate;
    private long duration;
    private long size;
    private int definition;
    private String h265;
    private long video_play_connect_timeout;
    private long video_play_socket_timeout;
    private String jsonString;
    private String offlineVideoStartTime;
    private String offlineVideoEndTime;
    private List<String> antileech_domains;

    public VideoConfig() {
        super();
        initWithDefaultValue();
    }

    /**
     * toString() runs only after super() returns, so the log shows whatever state the superclass
     * constructor left.
     */
    public VideoConfig(String jsonStr) throws WeiboParseException {
        super(jsonStr);
        LogUtils.debug(TAG, "from jsonStr >> " + toString());
    }

    public VideoConfig(JSONObject json) {
        super(json);
        LogUtils.debug(TAG, "from jsonObj >> " + toString());
    }

    @Override
    public BaseModel initFromJsonObject(JSONObject json) {
        // Scalar fields are reset first, so a null json or a reused instance ends with defaults
        // instead of leftover values. antileech_domains and jsonString are not reset here and keep
        // any earlier value.
        initWithDefaultValue();
        if (null != json) {
            // optInt and optLong fall back to the given default when the key is absent or cannot
            // be converted. For example, a missing "bitrate" gives 1200, while {"bitrate":800}
            // gives 800.
            bitrate = json.optInt("bitrate", DEFAULT_BITRATE);
            duration = json.optLong("duration", DEFAULT_DURATION);
            size = json.optLong("size", DEFAULT_SIZE);
            definition = json.optInt("definition", DEFAULT_DEFINITION);
            // An empty string present in the JSON is stored as is. getH265 replaces it with the
            // default when it is read.
            h265 = json.optString("h265", DEFAULT_H265);
            video_play_connect_timeout = json.optLong("video_play_connect_timeout", DEFAULT_VIDEO_PLAY_CONNECT_TIMEOUT);
            video_play_socket_timeout = json.optLong("video_play_socket_timeout", DEFAULT_VIDEO_PLAY_SOCKET_TIMEOUT);
            offlineVideoStartTime = json.optString("offlinevideo_starttime", DEFAULT_OFFLINE_VIDEO_START_TIME);
            offlineVideoEndTime = json.optString("offlinevideo_endtime", DEFAULT_OFFLINE_VIDEO_END_TIME);

            JSONArray domains = json.optJSONArray("antileech_domains");
            // An absent or empty array leaves antileech_domains as it was (null on a fresh
            // object). Blank entries are skipped, so ["x", ""] yields ["x"], and an array of only
            // blanks yields an empty list rather than null.
            if (null != domains && domains.length() > 0) {
                antileech_domains = new ArrayList<String>();
                for (int index = 0; index < domains.length(); index++) {
                    String domain = domains.optString(index);
                    if (!TextUtils.isEmpty(domain)) {
                        antileech_domains.add(domain);
                    }
                }
            }
            // The raw JSON is kept as text. It stays null for the no-argument constructor and when
            // json is null.
            jsonString = json.toString();
        }
        return this;
    }

    private void initWithDefaultValue() {
        bitrate = DEFAULT_BITRATE;
        duration = DEFAULT_DURATION;
        size = DEFAULT_SIZE;
        definition = DEFAULT_DEFINITION;
        h265 = DEFAULT_H265;
        video_play_connect_timeout = DEFAULT_VIDEO_PLAY_CONNECT_TIMEOUT;
        video_play_socket_timeout = DEFAULT_VIDEO_PLAY_SOCKET_TIMEOUT;
        offlineVideoStartTime = DEFAULT_OFFLINE_VIDEO_START_TIME;
        offlineVideoEndTime = DEFAULT_OFFLINE_VIDEO_END_TIME;
    }

    public int getBitrate() {
        return bitrate;
    }

    public long getDuration() {
        return duration;
    }

    public long getSize() {
        return size;
    }

    public int getDefinition() {
        return definition;
    }

    public String getJsonString() {
        return jsonString;
    }

    /**
     * Unlike the two time getters below, this getter writes the default back into the field, so a
     * later toString() shows "N/A".
     */
    public String getH265() {
        if (TextUtils.isEmpty(h265)) {
            h265 = DEFAULT_H265;
        }
        return h265;
    }

    /**
     * An empty or null value returns the default without changing the stored field.
     */
    public String getOfflineVideoStartTime() {
        if (TextUtils.isEmpty(offlineVideoStartTime)) {
            return DEFAULT_OFFLINE_VIDEO_START_TIME;
        }
        return offlineVideoStartTime;
    }

    public String getOfflineVideoEndTime() {
        if (TextUtils.isEmpty(offlineVideoEndTime)) {
            return DEFAULT_OFFLINE_VIDEO_END_TIME;
        }
        return offlineVideoEndTime;
    }

    /**
     * May be null when no non-empty domain array was parsed. Callers receive the internal list
     * itself.
     */
    public List<String> getAntileech_domains() {
        return antileech_domains;
    }

    @Override
    public String toString() {
        return "VideoConfig{" +
                "bitrate=" + bitrate +
                ", duration=" + duration +
                ", size=" + size +
                ", definition=" + definition +
                ", h265='" + h265 + '\'' +
                ", video_play_connect_timeout=" + video_play_connect_timeout +
                ", video_play_socket_timeout=" + video_play_socket_timeout +
                ", jsonString='" + jsonString + '\'' +
                ", offlineVideoStartTime='" + offlineVideoStartTime + '\'' +
                ", offlineVideoEndTime='" + offlineVideoEndTime + '\'' +
                ", antileech_domains=" + antileech_domains +
                '}';
    }
}
