/*
 * A task that fills PlaybackStats with a session's opening data when it runs on the recorder's
 * executor. It records the source's id, type, path details and headers, the network and DNS state,
 * player settings, and transcode details from the resolved play track. It also copies the business
 * info carried by the source and takes the CPU snapshot that RecordOnPlaybackEndTask later reads.
 * startTime is the recorder's creation time, while createTime is when this task object was built.
 */
package com.sina.weibo.player.logger2.task;

import android.text.TextUtils;

import com.sina.weibo.player.client.ClientConfig;
import com.sina.weibo.player.core.PlayPositionCache;
import com.sina.weibo.player.logger2.RecordTask;
import com.sina.weibo.player.logger2.VideoLogRecorder;
import com.sina.weibo.player.logger2.model.AntiLeechInfo;
import com.sina.weibo.player.logger2.model.PlaybackStats;
import com.sina.weibo.player.logger2.model.ResolveInfo;
import com.sina.weibo.player.logger2.monitor.CpuUsage;
import com.sina.weibo.player.logger2.monitor.TranscodeInfoReader;
import com.sina.weibo.player.model.VideoSource;
import com.sina.weibo.player.model.VideoTrack;
import com.sina.weibo.player.net.NetUtils2;
import com.sina.weibo.player.play.PlayParamsHelper;
import com.sina.weibo.player.play.VideoResolver2;
import com.sina.weibo.player.utils.DeviceInfo;

/**
 * 创建视频日志
 */
public class CreateVideoLogTask extends RecordTask {

    public final VideoSource source;
    private final int startType;
    private final String pageSource;
    private final long startTime;
    private final long createTime;
    private final String sessionId;
    private final boolean reusePlayer;

    public CreateVideoLogTask(VideoSource source,
                              long startTime,
                              String sessionId,
                              String pageSource,
                              int startType, boolean reusePlayer) {
        super("CreateVideoLog");
        this.source = source;
        this.sessionId = sessionId;
        this.pageSource = pageSource;
        this.startType = startType;
        this.startTime = startTime;
        // Taken when the task is constructed, not when apply runs on the executor.
        this.createTime = System.currentTimeMillis();
        this.reusePlayer = reusePlayer;
    }

    @Override
    protected void apply(PlaybackStats playbackStats) {
        // apply needs a non-null source, because these calls use it without a check.
        playbackStats.mediaId = source.getUniqueId();
        playbackStats.videoType = source.getVideoType();

        playbackStats.playPath = source.getPath();
        playbackStats.urlLabel = NetUtils2.getLabel(source.getPath());
        playbackStats.urlTemplate = NetUtils2.getTemplate(source.getPath());
        playbackStats.reusePlayer = reusePlayer;
        playbackStats.additionalRequestHeaders = source.getHeaders();
        playbackStats.startType = startType;
        // The resume position comes from the cache of earlier play positions for this source.
        playbackStats.resumePosition = PlayPositionCache.getPosition(source);

        // networkType must be set before userSelectedQuality, which compares it with "wifi".
        playbackStats.networkType = NetUtils2.getNetworkTypeName();
        playbackStats.localDnsServers = NetUtils2.getDnsServers();
        playbackStats.manifestFetchTimeout = ClientConfig.getHttpTimeout();
        playbackStats.startTime = startTime;
        playbackStats.createTime = createTime;

        // 公共信息
        playbackStats.pageSource = pageSource;

        // 播放器配置信息
        playbackStats.definition = getQualityLabel(source);
        // Concatenating with "" stores the selected quality as a string. The argument is true only
        // on a "wifi" network.
        playbackStats.userSelectedQuality = "" + PlayParamsHelper.getSelectedQuality("wifi".equals(playbackStats.networkType));
        playbackStats.sessionId = sessionId;
        playbackStats.cpuType = DeviceInfo.getHardware();

        // 转码信息
        VideoTrack track = VideoResolver2.resolvePlayTrack(source);
        // When no play track resolves, these four fields keep whatever values they already had.
        if (track != null) {
            playbackStats.resourceType = track.resourceType;
            playbackStats.transcodeInfo = TranscodeInfoReader.getTranscodeInfo(track);
            playbackStats.manifestCodecs = track.videoCodecs;
            playbackStats.manifestDecoder = track.videoDecoder;
        }

        // 扩展信息，基本的元数据信息在此提取
        playbackStats.antiLeechInfo = source.removeBusinessInfo("antileech_info", AntiLeechInfo.class);
        playbackStats.resolveInfo = source.removeBusinessInfo("resolve_info", ResolveInfo.class);

        String appSource = source.getBusinessInfo("app_source", String.class);
        // A missing or empty app source is stored as "weibo".
        playbackStats.appSource = TextUtils.isEmpty(appSource) ? "weibo" : appSource;
        playbackStats.businessActionCode = source.getBusinessInfo("business_action_code", String.class);
        VideoLogRecorder recorder = getRecorder();
        if (recorder != null) {
            CpuUsage cpuUsage = recorder.getCpuUsage();
            if (cpuUsage != null) {
                // Snapshots the recorder's CpuUsage at session start. RecordOnPlaybackEndTask
                // reads getUsagePercent from the same object later.
                cpuUsage.snapshot();
            }
        }
    }

    /**
     * Returns an empty string when there is no source or play track.
     */
    private String getQualityLabel(VideoSource source) {
        VideoTrack playTrack = source != null ? source.getPlayTrack() : null;
        if (playTrack != null) {
            return playTrack.qualityLabel;
        }
        return "";
    }

}
