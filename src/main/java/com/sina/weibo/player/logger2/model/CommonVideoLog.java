/*
 * Snapshots one PlaybackStats record as a Serializable object, built only through the static from
 * factory because the constructor is private. from copies identifiers, the play path, both header
 * maps, first-frame results, quit status, buffering count, valid play time and error details into
 * public fields.
 */
package com.sina.weibo.player.logger2.model;

import java.io.Serializable;
import java.util.Map;

public class CommonVideoLog implements Serializable {

    /**
     * Keeps the stream class identity fixed, so adding fields does not by itself break reading
     * older snapshots.
     */
    private static final long serialVersionUID = -1586413843670163065L;

    public static final String ACTION_SAVE = "ACTION_SAVE_COMMON_VIDEO_LOG";
    public static final String EXTRA_VIDEO_LOG = "EXTRA_VIDEO_LOG";

    private CommonVideoLog() {
    }

    public static CommonVideoLog from(PlaybackStats log) {
        CommonVideoLog model = new CommonVideoLog();
        model.createTime = log.logTime;
        model.videoId = log.mediaId;
        model.videoUrl = log.playPath;
        model.sessionId = log.sessionId;
        // Assigns the map references, so the snapshot and the source record share the same header
        // maps.
        model.requestHeaders = log.requestHeaders;
        model.additionalRequestHeaders = log.additionalRequestHeaders;
        model.firstFrameStatus = log.getFirstFrameStatus();
        model.firstFrameDuration = log.getFirstFrameDuration();
        model.quitStatus = log.quitStatus;
        model.bufferCount = log.getBufferingCount();
        model.validPlayDuration = log.validPlayDuration;
        // Both error fields are null without an errorItem; otherwise the code is stored as text,
        // e.g. 404 becomes "404".
        model.errorCode = log.errorItem != null ? String.valueOf(log.errorItem.code) : null;
        model.errorMsg = log.errorItem != null ? log.errorItem.message : null;
        return model;
    }

    public long createTime;
    public String videoId;
    public String videoUrl;
    public String sessionId;
    public Map<String, String> requestHeaders;
    public Map<String, String> additionalRequestHeaders;
    public String firstFrameStatus;
    public long firstFrameDuration;
    public String quitStatus;
    public int bufferCount;
    public int validPlayDuration;
    public String errorCode;
    public String errorMsg;
}
