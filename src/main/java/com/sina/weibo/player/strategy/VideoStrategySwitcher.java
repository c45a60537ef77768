/*
 * Decides when the global playback strategy should change and applies new strategies, within a
 * budget of 20 changes held by the singleton. onManifestResponse installs a strategy and
 * thresholds from a manifest when none is set yet, or when the current metrics already justify a
 * switch. onHttpCallback checks the active session's metrics against the thresholds during
 * playback. If they are met, it asks VideoUrlSwitcher for new URLs and a new strategy, rewrites
 * the request host and moves the session to a new attempt. Once the budget runs out, both
 * callbacks stop switching.
 */
package com.sina.weibo.player.strategy;

import com.sina.weibo.player.config.StrategyRegistry;
import com.sina.weibo.player.utils.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import tv.danmaku.ijk.media.player.ffmpeg.FFMPEGHttpCallbackInfo;

/**
 * 视频策略切换
 */
public class VideoStrategySwitcher {

    private static volatile VideoStrategySwitcher instance;
    /**
     * Decremented by each successful applyStrategy, including the first install. At 0 or below,
     * isExhausted blocks further switches.
     */
    private int remainingSwitches = 20;
    /**
     * Thresholds from the latest manifest or CDN switch result. While this is null, no switch is
     * triggered.
     */
    private SwitchCondition condition;

    public static VideoStrategySwitcher getInstance() {
        if (instance == null) {
            //提高速度，不要放在同步快里
            synchronized (VideoStrategySwitcher.class) {
                //防止重复创建
                if (instance == null) {
                    instance = new VideoStrategySwitcher();
                }
            }
        }
        return instance;
    }

    private VideoStrategySwitcher() {
    }

    synchronized SwitchCondition getCondition() {
        return condition;
    }

    public synchronized void setCondition(SwitchCondition condition) {
        this.condition = condition;
    }

    /**
     * 设置全局的Strategy + 返回是否变更成功
     */
    public boolean applyStrategy(Strategy strategy) {
        if (strategy == null) {
            return false;
        }
        // There are three outcomes. The first strategy is installed. A different strategy replaces
        // the current one and clears the detector's current metrics, so chooseSwitchReason returns
        // null until a new attempt publishes metrics. An equal strategy (same JSON text) changes
        // nothing and returns false.
        Strategy cache = StrategyManager.getInstance().getGlobalStrategy();
        if (cache == null) {
            Logger.logInfo("VideoStrategySwitcher", "****** Set Global strategy:" + strategy.toString());
            StrategyManager.getInstance().setGlobalStrategy(strategy);
            synchronized (this) {
                remainingSwitches -= 1;
            }
            return true;
        } else if (!cache.equals(strategy)) {
            Logger.logInfo("VideoStrategySwitcher", "****** Switch Global strategy:" + cache.toString() + " -> " + strategy.toString());
            VideoStrategyDetector.getInstance().setCurrentMetrics(null);
            StrategyManager.getInstance().setGlobalStrategy(strategy);
            synchronized (this) {
                remainingSwitches -= 1;
            }
            return true;
        } else {
            Logger.logVerbose("VideoStrategySwitcher", "same strategy:" + cache.toString());
            //strategy不变
            return false;
        }
    }

    /**
     * Returns null when the budget is spent, when there is no strategy or condition, or when no
     * metrics are published. Otherwise it returns the first match in the order error, codec,
     * playback.
     */
    SwitchReason chooseSwitchReason() {
        if (isExhausted()) {
            return null;
        }
        Strategy cache = StrategyManager.getInstance().getGlobalStrategy();
        if (cache == null) {
            return null;
        }
        //获取配置
        SwitchCondition condition = this.condition;
        if (condition == null) {
            return null;
        }
        //获取当前的播放指标
        PlaybackMetrics metrics = VideoStrategyDetector.getInstance().getCurrentMetrics();
        if (metrics == null) {
            //检测未开始或已结束
            return null;
        }
        return chooseReason(metrics, condition);
    }

    /**
     * 发起CDN切换 + 设置strategy
     */
    public void onHttpCallback(String uniqueId, String parentId, FFMPEGHttpCallbackInfo info) {
        if (uniqueId == null) {
            return;
        }
        if (info == null) {
            return;
        }
        if (info.getRequestUrl() == null) {
            return;
        }
        if (isExhausted()) {
            return;
        }
        // Only videos with an active detection session can trigger a switch or have their hosts
        // rewritten.
        VideoStrategyDetector.DetectorSession detector = VideoStrategyDetector.getInstance().getDetector(uniqueId);
        if (detector == null) {
            return;
        }
        if (!VideoStrategyUtils.isSourceSupported(detector.source)) {
            return;
        }
        Strategy strategy = StrategyManager.getInstance().getGlobalStrategy();
        if (strategy == null) {
            return;
        }

        //获取配置
        SwitchCondition condition = this.condition;
        if (condition == null) {
            return;
        }
        //获取当前的播放指标
        PlaybackMetrics metrics = detector.getCurrentMetrics();
        if (metrics == null) {
            //检测未开始或已结束
            return;
        }
        //检查是否达到切换条件
        boolean switchNow = shouldSwitchOnPlayback(metrics, condition);
        if (switchNow) {
            List<String> urls = VideoStrategyUtils.collectVideoUrls(detector.source);
            if (urls == null || urls.isEmpty()) {
                return;
            }
            Logger.logDebug("VideoStrategySwitcher", "[SwitchVideoStrategy] switch during playback -> start -> " + uniqueId);
            // The reason payload carries the current strategy and a domain reason built from a
            // JSON snapshot of the current metrics.
            JSONObject reason = VideoStrategyUtils.buildStrategyPayload(strategy.toString(), VideoStrategyUtils.buildReasonObject(SwitchReason.DOMAIN.label, PlaybackMetrics.toJson(metrics)));
            Map<String, Object> extraMap = new HashMap<>();
            extraMap.put("parent_id", parentId);
            extraMap.put("object_id", uniqueId);
            extraMap.put("strategy", strategy);
            extraMap.put("condition", condition);
            extraMap.put("metrics", metrics);
            VideoUrlSwitcher.SwitchResult result = VideoUrlSwitcher.requestCdnSwitch(uniqueId, reason, urls,
                    extraMap);
            if (result != null) {
                //查看是否有不同的cdn
                Map<String, String> map = VideoStrategyUtils.mapUrlsByPath(urls, result.urls);
                Logger.logDebug("VideoStrategySwitcher", "[SwitchVideoStrategy] switch during playback -> success ->" + uniqueId
                        + " map = " + map.toString()
                );
                // An empty map means the request URL is left as it is. The condition and strategy
                // below are still replaced.
                if (!map.isEmpty()) {
                    detector.extras.putAll(map);
                    VideoStrategyUtils.rewriteRequestHost(info, detector.extras);
                }
                // The order matters. The new condition and strategy are set first. The old attempt
                // is then closed with the local condition captured before the switch, so it
                // records the thresholds it was judged under. Finally a new attempt starts under
                // the returned strategy.
                setCondition(result.extension);
                // The return value is ignored. If the returned strategy equals the current one,
                // the budget is not decremented, but the session still starts a new attempt.
                applyStrategy(result.strategy);
                detector.finishAttempt(condition);
                detector.startAttempt(result.strategy);
            } else {
                Logger.logWarn("VideoStrategySwitcher", "[SwitchVideoStrategy] switch during playback -> error ->" + uniqueId);
            }
        } else if (detector.hasMultipleAttempts()) {
            // Once this session has switched, later requests keep going to the mapped hosts even
            // when no threshold is met.
            VideoStrategyUtils.rewriteRequestHost(info, detector.extras);
        }
    }

    /**
     * 解析服务端返回的切换条件和Strategy + 返回是否变更成功
     */
    public boolean onManifestResponse(JSONObject data) {
        if (data == null) {
            return false;
        }
        if (isExhausted()) {
            return false;
        }
        Strategy cache = StrategyManager.getInstance().getGlobalStrategy();
        // A manifest is used only when no strategy exists yet or the current metrics already meet
        // a switch reason. Otherwise it is ignored and false is returned.
        SwitchReason reason = chooseSwitchReason();
        if (cache == null || reason != null) {
            JSONObject extra = data.optJSONObject("extension");
            if (extra == null) {
                return false;
            }
            SwitchCondition remoteCondition = SwitchCondition.fromJson(extra);
            if (remoteCondition != null) {
                // The condition is replaced even when the manifest then turns out to have no
                // strategy and false is returned.
                setCondition(remoteCondition);
            }
            Strategy strategy = VideoStrategyUtils.parseStrategy(extra);
            if (strategy == null) {
                Logger.logDebug("VideoStrategySwitcher", "[BatchGetManifest] server not return strategy");
                return false;
            }
            Logger.logDebug("VideoStrategySwitcher", "[BatchGetManifest] request video strategy -> end");
            return applyStrategy(strategy);
        }
        return false;
    }

    private boolean isExhausted() {
        synchronized (this) {
            return remainingSwitches <= 0;
        }
    }

    private SwitchReason chooseReason(PlaybackMetrics metrics, SwitchCondition condition) {
        if (hasError(metrics)) {
            return SwitchReason.ERROR;
        } else if (shouldSwitchOnCodec(metrics, condition)) {
            return SwitchReason.CODEC;
        } else if (shouldSwitchOnPlayback(metrics, condition)) {
            return SwitchReason.DOMAIN;
        } else {
            return null;
        }
    }

    /**
     * The checks run in a fixed order and the first match wins: a 302 status when flag 75 is on,
     * then first-frame time, then buffer count together with more than 1000 of total buffering,
     * then total buffering duration. When flag 74 is on, none of them can fire.
     */
    private boolean shouldSwitchOnPlayback(PlaybackMetrics metrics, SwitchCondition condition) {
        if (metrics == null) {
            return false;
        }
        if (condition == null) {
            return false;
        }
        if (isExhausted()) {
            return false;
        }
        if (isSwitchDisabled()) {
            return false;
        }
        int bufferCount = metrics.getBufferingCount();
        long firstFrameBufferTime = metrics.getFirstFrameTime();
        long playingTotalBufferDuration = metrics.getBufferingDuration();

        if (StrategyRegistry.isEnabled(75)
                && metrics.responseStatusCode == 302) {
            Logger.logDebug("VideoStrategySwitcher", "switch video reason -> 302");
            return true;
        }

        if (firstFrameBufferTime >= condition.firstFrameBufferingDuration) {
            Logger.logDebug("VideoStrategySwitcher", "switch video strategy reason -> [firstFrameBufferTime]" +
                    firstFrameBufferTime + " >= " + condition.firstFrameBufferingDuration);
            return true;
        }
        // Example with a count threshold of 3 and a duration threshold of 5000: four buffers
        // totalling 800 meet the count but fail the 1000 guard. Since 800 is below 5000, there is
        // no switch unless the first-frame test already fired.
        if (bufferCount >= condition.bufferingCount
                && playingTotalBufferDuration > 1000) {
            Logger.logDebug("VideoStrategySwitcher", "switch video strategy reason -> [maxBufferCount]" +
                    bufferCount + " >= " + condition.bufferingCount);
            return true;
        }
        if (playingTotalBufferDuration >= condition.bufferingDuration) {
            Logger.logDebug("VideoStrategySwitcher", "switch video reason -> [playingTotalBufferDuration]" +
                    playingTotalBufferDuration + " >= " + condition.bufferingDuration);
            return true;
        }
        return false;
    }

    private boolean hasError(PlaybackMetrics metrics) {
        if (metrics == null) {
            return false;
        }
        return metrics.errorInfo != null;
    }

    private boolean shouldSwitchOnCodec(PlaybackMetrics metrics, SwitchCondition condition) {
        if (metrics == null) {
            return false;
        }
        if (condition == null) {
            return false;
        }
        if (isExhausted()) {
            return false;
        }
        long startupDuration = metrics.validPlayDuration;
        float fpsValue = metrics.decodeFpsRate;
        // Zero means no codec data was collected, which is the case for any attempt still open,
        // since collectCodecMetrics runs only at finish.
        if (startupDuration <= 0) {
            //not support codec detector
            return false;
        }
        if (fpsValue < 0.0f) {
            //没有采集到帧率信息
            return false;
        }

        // Both parts must hold. With thresholds of 5000 and 20, a play duration of 6000 at rate 18
        // switches, while 3000 at rate 10 does not.
        if (startupDuration >= condition.validPlayDuration
                && fpsValue <= condition.decodeFpsRate) {
            Logger.logDebug("VideoStrategySwitcher", "switch video reason -> [decodeFpsRate]" +
                    fpsValue + " <= " + condition.decodeFpsRate);
            return true;
        }
        return false;
    }

    private boolean isSwitchDisabled() {
        return StrategyRegistry.isEnabled(74);
    }

    enum SwitchReason {
        CODEC("codec"), DOMAIN("domain"), ERROR("error");

        /**
         * The label goes into the reason object sent with a CDN switch request.
         */
        String label;

        SwitchReason(String label) {
            this.label = label;
        }
    }
}
