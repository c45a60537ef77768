/*
 * Tracks playback-quality detection for each video, keyed by the source's unique id, inside a
 * singleton. startDetect creates or resumes a DetectorSession. The session's open DetectionAttempt
 * hooks a buffer listener, records the start position and publishes its metrics as the
 * detector-wide current metrics. HTTP responses and errors go to that attempt while it is open.
 * endDetect removes the session, closes the open attempt with the switcher's current condition and
 * passes the session to RecorderRegistry. A recorded error ends detection at once.
 * VideoStrategySwitcher reads sessions and metrics to decide on switches, and it rolls a session
 * over to a new attempt.
 */
package com.sina.weibo.player.strategy;

import android.text.TextUtils;

import com.sina.weibo.player.core.PlayPositionCache;
import com.sina.weibo.player.core.PlayerPool;
import com.sina.weibo.player.core.VideoPlayer;
import com.sina.weibo.player.logger2.RecorderRegistry;
import com.sina.weibo.player.logger2.model.ErrorInfo;
import com.sina.weibo.player.model.VideoSource;
import com.sina.weibo.player.net.NetUtils2;
import com.sina.weibo.player.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频策略检测器
 */
public class VideoStrategyDetector {

    private static volatile VideoStrategyDetector instance;
    /**
     * The map is synchronized because sessions are added, read and removed from several entry
     * points: start, end, responses, errors and switcher lookups. LinkedHashMap keeps insertion
     * order.
     */
    private Map<String, DetectorSession> detectors = Collections.synchronizedMap(new LinkedHashMap<>());
    /**
     * Metrics of the attempt started most recently, across all videos. Each attempt start sets it.
     * The switcher clears it when the global strategy changes. chooseSwitchReason reads it.
     */
    private PlaybackMetrics currentMetrics;

    public static VideoStrategyDetector getInstance() {
        if (instance == null) {
            //提高速度，不要放在同步快里
            synchronized (VideoStrategyDetector.class) {
                //防止重复创建
                if (instance == null) {
                    instance = new VideoStrategyDetector();
                }
            }
        }
        return instance;
    }

    synchronized PlaybackMetrics getCurrentMetrics() {
        return currentMetrics;
    }

    synchronized void setCurrentMetrics(PlaybackMetrics currentMetrics) {
        this.currentMetrics = currentMetrics;
    }

    /**
     * Returns null for unknown ids and for ended sessions, because endDetect removes them from the
     * map.
     */
    DetectorSession getDetector(String uniqueId) {
        return detectors.get(uniqueId);
    }

    boolean hasDetectors() {
        return detectors.size() > 0;
    }

    /**
     * 开始检测播放质量
     */
    public void startDetect(VideoPlayer player, DetectorRegistry listener) {
        if (player == null) {
            return;
        }
        if (listener == null) {
            return;
        }
        VideoSource source = player.getVideoSource();
        if (source == null) {
            return;
        }
        String uniqueId = source.getUniqueId();
        if (uniqueId == null) {
            return;
        }
        // Unsupported sources and a missing global strategy return here before any session exists,
        // so later responses and errors for that id are ignored.
        if (!VideoStrategyUtils.isSourceSupported(source)) {
            return;
        }
        Strategy strategy = StrategyManager.getInstance().getGlobalStrategy();
        if (strategy == null) {
            Logger.logVerbose("VideoStrategyDetector", "Global strategy is null! Can't detect!" + uniqueId);
            return;
        }

        // There are three cases. A new id gets a fresh session and a first attempt. A session with
        // no listener gets this listener and a new attempt under the current global strategy.
        // Otherwise the open attempt is rebound to the new listener and source and restarted.
        // Restarting resets its start time and position but keeps the metrics already gathered.
        DetectorSession detector = detectors.get(uniqueId);
        if (detector == null) {
            detector = new DetectorSession(uniqueId, source, listener);
            detectors.put(uniqueId, detector);
            detector.startAttempt(strategy);
            Logger.logDebug("VideoStrategyDetector", "Start detect video strategy -> " + uniqueId);
        } else if (detector.listener == null) {
            detector.listener = listener;
            detector.startAttempt(strategy);
            Logger.logDebug("VideoStrategyDetector", "Start detect video strategy -> " + uniqueId);
        } else {
            detector.listener = listener;
            detector.source = source;
            DetectionAttempt attempt = detector.currentAttempt;
            // If the attempt was already finished, nothing is restarted.
            if (attempt != null) {
                attempt.listener = listener;
                attempt.source = source;
                attempt.start();
            }
        }
    }

    public void endDetect(VideoPlayer player) {
        if (player == null) {
            return;
        }
        VideoSource source = player.getVideoSource();
        if (source == null) {
            return;
        }
        if (!VideoStrategyUtils.isSourceSupported(source)) {
            return;
        }
        String uniqueId = source.getUniqueId();
        if (uniqueId == null) {
            return;
        }

        // The session is removed first, so any response or error that arrives later finds no
        // session and is dropped. A second endDetect for the same id returns here.
        DetectorSession detector = detectors.remove(uniqueId);
        if (detector == null) {
            return;
        }
        if (detector.currentAttempt != null) {
            // The attempt is closed with the condition the switcher holds at this moment, and the
            // report shows it as that attempt's thresholds.
            detector.finishAttempt(VideoStrategySwitcher.getInstance().getCondition());
        }
        Logger.logDebug("VideoStrategyDetector", "End detect video strategy -> " + uniqueId);
        reportDetector(player, uniqueId, detector);
    }

    private void reportDetector(VideoPlayer player, String uniqueId, DetectorSession detector) {
        RecorderRegistry.recordDetectorSession(uniqueId, detector);
    }

    /**
     * The attempt parses the response into a status code. Ids without a session are ignored.
     */
    public void recordResponse(String uniqueId, String response) {
        DetectorSession detector = getDetector(uniqueId);
        if (detector == null) {
            return;
        }
        detector.recordResponse(response);
    }

    public void recordError(VideoPlayer player, int subCode, int specific, String message) {
        //this is detect error
        if (player == null) {
            return;
        }
        VideoSource source = player.getVideoSource();
        if (source == null) {
            return;
        }
        DetectorSession detector = getDetector(source.getUniqueId());
        if (detector == null) {
            return;
        }
        // The error must be recorded before endDetect, because endDetect closes the attempt and
        // reports the session. The error then goes out with that report.
        detector.recordError(subCode, specific, message);
        //recordError error means that detect finished
        endDetect(player);
    }

    /**
     * One detection run for a video. It holds an ordered list of attempts, one per strategy used,
     * and at most one open attempt at a time. extras collects the map the switcher builds from old
     * and new URLs, which is used to rewrite request hosts.
     */
    public static class DetectorSession {

        final String uniqueId;
        final Map<String, String> extras = new LinkedHashMap<>();
        private final List<DetectionAttempt> attempts = new ArrayList<>();
        private DetectionAttempt currentAttempt;
        VideoSource source;
        DetectorRegistry listener;

        DetectorSession(String uniqueId, VideoSource source, DetectorRegistry listener) {
            this.uniqueId = uniqueId;
            this.source = source;
            this.listener = listener;
        }

        /**
         * Sessions are equal when their unique ids match, the same key the detector map uses.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (obj instanceof DetectorSession) {
                DetectorSession session = (DetectorSession) obj;
                return TextUtils.equals(uniqueId, session.uniqueId);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return uniqueId.hashCode();
        }

        /**
         * Becomes true once the switcher has started a second attempt, meaning a switch has
         * happened in this session.
         */
        boolean hasMultipleAttempts() {
            return attempts.size() > 1;
        }

        /**
         * Uses the session's current source and listener, so any rebinding must happen before this
         * call. currentAttempt is replaced without being finished, so callers finish an open
         * attempt first.
         */
        synchronized void startAttempt(Strategy strategy) {
            currentAttempt = new DetectionAttempt(source, strategy, listener);
            attempts.add(currentAttempt);
            currentAttempt.start();
        }

        /**
         * With currentAttempt cleared, later responses, errors and metric lookups do nothing until
         * a new attempt starts.
         */
        synchronized void finishAttempt(SwitchCondition condition) {
            if (currentAttempt != null) {
                currentAttempt.finish(condition);
                currentAttempt = null;
            }
        }

        synchronized void recordError(int subCode, int specific, String message) {
            if (currentAttempt != null) {
                currentAttempt.recordError(subCode, specific, message);
            }
        }

        synchronized void recordResponse(String response) {
            if (currentAttempt != null) {
                currentAttempt.recordResponseCode(response);
            }
        }

        /**
         * Returns the live metrics object. Readers therefore see later updates from the buffer
         * listener and the response parsing.
         */
        PlaybackMetrics getCurrentMetrics() {
            synchronized (this) {
                if (currentAttempt != null) {
                    return currentAttempt.metrics;
                }
                return null;
            }
        }

        /**
         * Builds one entry per attempt, in start order. Returns null when there are no attempts or
         * when any JSON step fails, including a strategy string that does not parse, so one
         * failure loses the whole array.
         */
        public synchronized JSONArray toJson() {
            if (attempts.isEmpty()) {
                return null;
            }
            try {
                JSONArray jsonArray = new JSONArray();
                for (DetectionAttempt attempt : attempts) {
                    JSONObject json = new JSONObject();
                    // position is the playback position when the attempt started. duration stays 0
                    // for an attempt that was never finished.
                    json.put("position", attempt.startPosition);
                    json.put("strategy", new JSONObject(attempt.strategy.toString()));
                    json.put("duration", attempt.duration);
                    if (attempt.condition != null && attempt.condition.json != null) {
                        json.put("condition", attempt.condition.json);
                    }
                    JSONObject metric = PlaybackMetrics.toJson(attempt.metrics);
                    if (metric != null) {
                        json.put("metric", metric);
                    }
                    jsonArray.put(json);
                }
                return jsonArray;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    private static class DetectionAttempt {
        final PlaybackMetrics metrics;
        final Strategy strategy;
        private long startTime;
        private long endTime;
        private long startPosition;
        /**
         * Only buffer-start events are appended. Finish events are ignored here, so counts and
         * durations come from what BufferDetector computes over the stored infos.
         */
        private BufferDetector.BufferListener bufferListener = new BufferDetector.BufferListener() {
            @Override
            public void onBufferStarted(int eventCode, BufferDetector.BufferInfo info) {
                metrics.bufferEvents.add(info);
            }

            @Override
            public void onBufferFinished(int eventCode, BufferDetector.BufferInfo info) {

            }
        };
        private long duration;
        VideoSource source;
        DetectorRegistry listener;
        SwitchCondition condition;

        private DetectionAttempt(VideoSource source, Strategy strategy, DetectorRegistry listener) {
            this.source = source;
            this.strategy = strategy;
            this.listener = listener;
            metrics = new PlaybackMetrics();
            metrics.uniqueId = source.getUniqueId();
        }

        private void start() {
            startTime = System.currentTimeMillis();
            // Takes the position from a pooled player that is currently playing, and otherwise
            // from the position cache.
            VideoPlayer player = PlayerPool.getInstance().findPlayer(source);
            if (player != null && player.isPlaying()) {
                startPosition = player.getPlaybackPosition();
            } else {
                startPosition = PlayPositionCache.getPosition(source);
            }
            if (listener != null) {
                // Without a buffer detector the attempt collects no buffer events, so the
                // buffering metrics stay at their values for an empty list.
                BufferDetector bufferDetector = listener.getDetector("TYPE_BUFFER_DETECTOR");
                if (bufferDetector != null) {
                    bufferDetector.setListener(bufferListener);
                }
            }
            // Publishing here makes this attempt's metrics the ones chooseSwitchReason evaluates,
            // replacing those of any other video.
            VideoStrategyDetector.getInstance().setCurrentMetrics(metrics);
        }

        /**
         * Codec metrics are read only at finish. While an attempt is open, validPlayDuration and
         * decodeFpsRate stay at 0.
         */
        private void finish(SwitchCondition condition) {
            collectCodecMetrics();
            this.condition = condition;
            endTime = System.currentTimeMillis();
            duration = endTime - startTime;
        }

        private void collectCodecMetrics() {
            if (listener != null) {
                PlaybackStatDetector codecDetector = listener.getDetector("TYPE_CODEC_DETECTOR");
                if (codecDetector != null) {
                    metrics.validPlayDuration = codecDetector.getPlayDuration();
                    float fpsRate = codecDetector.getSpeed();
                    metrics.decodeFpsRate = fpsRate;
                }
            }
        }

        /**
         * Every 3xx response adds one redirect, but only the first nonzero status is kept. For
         * example, 302 then 200 leaves responseStatusCode at 302 and redirectCount at 1.
         */
        private void recordResponseCode(String info) {
            int responseCode = NetUtils2.parseStatusCode(info);
            if (responseCode >= 300 && responseCode <= 399) {
                metrics.redirectCount += 1;
            }
            if (metrics.responseStatusCode != 0) {
                return;
            }
            metrics.responseStatusCode = responseCode;
        }

        /**
         * A later error overwrites an earlier one. specific and message are joined with an
         * underscore.
         */
        private void recordError(int subCode, int specific, String message) {
            metrics.errorInfo = new ErrorInfo(subCode, specific + "_" + message);
        }
    }
}
