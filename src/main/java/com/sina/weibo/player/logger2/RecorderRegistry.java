/*
 * Keeps one VideoLogRecorder per video source unique id and turns player events into RecordTask
 * submissions on that recorder. Most entry points resolve the id from the player or source, look
 * up the recorder and do nothing when the id is empty or no recorder exists. startRecording,
 * recordSourceChanged and recordRestart may create a recorder. stopRecording, recordError and the
 * logging paths of recordStop and recordRelease remove it, which also flushes it, before
 * submitting their final tasks. Many events are small anonymous tasks that update one counter or
 * list on the shared PlaybackStats model.
 */
package com.sina.weibo.player.logger2;

import android.content.Context;
import android.text.TextUtils;

import com.sina.weibo.player.PlayerManager;
import com.sina.weibo.player.config.StrategyRegistry;
import com.sina.weibo.player.core.PlayPositionCache;
import com.sina.weibo.player.core.PlayerStats;
import com.sina.weibo.player.core.VideoPlayer;
import com.sina.weibo.player.logger2.task.RecordCacheInfoTask;
import com.sina.weibo.player.logger2.task.RecordErrorTask;
import com.sina.weibo.player.logger2.task.RecordHdrInfoTask;
import com.sina.weibo.player.logger2.task.RecordOnCompletedTask;
import com.sina.weibo.player.logger2.task.RecordOnOpenVideoTask;
import com.sina.weibo.player.logger2.task.RecordOnPlayerInitialized;
import com.sina.weibo.player.logger2.task.RecordOnResolveCancel;
import com.sina.weibo.player.logger2.task.RecordOnStopped;
import com.sina.weibo.player.logger2.task.RecordPlayerInfo;
import com.sina.weibo.player.logger2.task.RecordPlayerRequest;
import com.sina.weibo.player.logger2.task.RecordPlayerResponse;
import com.sina.weibo.player.logger2.task.RecordUserSeek;
import com.sina.weibo.player.logger2.model.ErrorInfo;
import com.sina.weibo.player.logger2.model.HttpDnsInfo;
import com.sina.weibo.player.logger2.model.PlaybackStats;
import com.sina.weibo.player.logger2.model.QualityInfo;
import com.sina.weibo.player.logger2.monitor.TranscodeInfoReader;
import com.sina.weibo.player.model.VideoSource;
import com.sina.weibo.player.model.VideoTrack;
import com.sina.weibo.player.strategy.VideoInfoReporter;
import com.sina.weibo.player.strategy.VideoStrategyDetector;
import com.sina.weibo.player.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;

public final class RecorderRegistry {

    /**
     * Static and shared by all callers, in a concurrent map. Keys are never empty, because
     * createRecorder is the only place that puts, and each of its callers checks TextUtils.isEmpty
     * first.
     */
    private static Map<String, VideoLogRecorder> recorders = new ConcurrentHashMap<>();

    /**
     * A non-empty id from the configured LogContext is used as is; otherwise the id is the current
     * time in milliseconds, an underscore and a random UUID, e.g. a time of 1234 gives "1234_"
     * followed by the UUID text.
     */
    public static String createSessionId() {
        LogContext config = PlayerManager.getInstance().getLoggerConfig();
        String sessionId = config != null ? config.getSessionId() : null;
        if (TextUtils.isEmpty(sessionId)) {
            sessionId = System.currentTimeMillis() + "_" + UUID.randomUUID();
        }
        return sessionId;
    }

    /**
     * Overwrites any recorder already stored under the same id, so callers look up first and call
     * this only on a miss.
     */
    private static VideoLogRecorder createRecorder(String uniqueId) {
        VideoLogRecorder recorder = new VideoLogRecorder(uniqueId);
        recorders.put(uniqueId, recorder);
        Logger.logDebug(recorder, "add new recorder for " + uniqueId, recorder.toString());
        return recorder;
    }

    /**
     * Removal and flush happen together; a recorder removed here is no longer found by any lookup,
     * but callers still submit final tasks to the returned instance. Returns null for an empty or
     * unknown id.
     */
    private static VideoLogRecorder removeRecorder(String uniqueId) {
        VideoLogRecorder recorder = !TextUtils.isEmpty(uniqueId) ? recorders.remove(uniqueId) : null;
        if (recorder != null) {
            Logger.logDebug(recorder, "remove recorder for " + uniqueId, recorder.toString());
            recorder.flush();
        }
        return recorder;
    }

    /**
     * Entry point for tasks built elsewhere; the task is dropped when the player, its source, the
     * id or the recorder is missing.
     */
    public static void addRecordTask(VideoPlayer player, RecordTask task) {
        VideoSource source = player != null ? player.getVideoSource() : null;
        String uniqueId = source != null ? source.getUniqueId() : null;
        VideoLogRecorder recorder = !TextUtils.isEmpty(uniqueId) ? recorders.get(uniqueId) : null;
        if (recorder != null) {
            recorder.submit(task);
        }
    }

    public static void startRecording(VideoSource source, Context context) {
        if (source != null) {
            String uniqueId = source.getUniqueId();
            if (!TextUtils.isEmpty(uniqueId)) {
                VideoLogRecorder recorder = recorders.get(uniqueId);
                // Reuses a live recorder for the same id, so reopening the same source keeps
                // adding to one recorder instead of starting another.
                recorder = recorder == null ? createRecorder(uniqueId) : recorder;
                recorder.submit(new RecordOnOpenVideoTask(source, context));

                // Looked up again by id; this finds the recorder just used because createRecorder
                // stored it in the map. The retry count therefore rises on every call, the first
                // included, e.g. two opens of the same source raise it by 2.
                VideoLogRecorder.RecorderState recordState = getRecorderState(source);
                if (recordState != null) {
                    recordState.retryCount++;
                }
            }
        }
    }

    public static void stopRecording(VideoSource source) {
        if (source != null) {
            String uniqueId = source.getUniqueId();
            VideoLogRecorder recorder = removeRecorder(uniqueId);
            if (recorder != null) {
                // When isLogged is false, a created entry with start cause 0 and a resolve-cancel
                // task are submitted first, so a source stopped before that point still yields
                // them.
                if (!recorder.isLogged()) {
                    recorder.recordVideoCreated(source, 0, false);

                    long timeNow = System.currentTimeMillis();
                    recorder.submit(new RecordOnResolveCancel(timeNow));
                }
                // Runs for every removed recorder, whether or not the branch above ran.
                recorder.recordPlaybackComplete(source);
            }
        }
    }

    public static void recordSourceChanged(VideoSource source) {
        String uniqueId = source != null ? source.getUniqueId() : null;
        if (!TextUtils.isEmpty(uniqueId)) {
            VideoLogRecorder recorder = recorders.get(uniqueId);
            // Unlike most record methods, a missing recorder is created here, so a source change
            // can open a recorder on its own.
            if (recorder == null) {
                recorder = createRecorder(uniqueId);
            }

            if (!recorder.isLogged()) {
                recorder.recordVideoCreated(source, 0, false);
            }

            long timeNow = System.currentTimeMillis();
            // The start position comes from PlayPositionCache for this source, not from a player.
            int startPosition = PlayPositionCache.getPosition(source);
            recorder.submit(new RecordOnPlayerInitialized(timeNow, startPosition, source));
        }
    }

    public static void recordRestart(VideoPlayer player) {
        // Only a start cause of 1, parsed from the "restart" config value, continues;
        // definition-change starts (2) and other values (0) return here.
        int startCause = parseStartCause(player);
        if (1 != startCause) {
            return;
        }
        VideoSource source = player != null ? player.getVideoSource() : null;
        String uniqueId = source != null ? source.getUniqueId() : null;
        if (!TextUtils.isEmpty(uniqueId)) {
            VideoLogRecorder recorder = recorders.get(uniqueId);
            if (recorder == null) {
                recorder = createRecorder(uniqueId);
            }

            // Only a recorder whose isLogged is false is set up, with the restart cause and the
            // true flag; a recorder that already logged gets nothing from this call.
            if (!recorder.isLogged()) {
                recorder.recordVideoCreated(source, startCause, true);

                long timeNow = System.currentTimeMillis();
                // player is not null here, because a non-empty id could only come from its video
                // source.
                recorder.submit(new RecordOnPlayerInitialized(timeNow, player.getPlaybackPosition(), source));
                PlayerStats playStat = player.getStats();
                if (playStat != null) {
                    int position = playStat.getPosition();
                    // The cache task gets type 1 and the position from the player stats; it is
                    // skipped when getStats returns null.
                    recorder.submit(new RecordCacheInfoTask(1, position));
                }
            }
        }
    }

    //报告播放器状态
    public static void recordStateChange(VideoPlayer player, int state) {
        //search recorder by uniqueId
        VideoSource source = player != null ? player.getVideoSource() : null;
        String uniqueId = source != null ? source.getUniqueId() : null;
        VideoLogRecorder recorder = !TextUtils.isEmpty(uniqueId) ? recorders.get(uniqueId) : null;
        // State, position and time are read before the task is submitted, so the task holds the
        // values from the moment the event was reported.
        if (recorder != null && player != null) {
            long time = System.currentTimeMillis();
            int result = player.getPlaybackPosition();
            recorder.submit(new RecordPlayerInfo(state, result, time));
        }
    }

    //记录有效播放时间
    public static void recordValidPlayDuration(VideoPlayer player, final int validDuration) {
        //search recorder by uniqueId
        VideoSource source = player != null ? player.getVideoSource() : null;
        String uniqueId = source != null ? source.getUniqueId() : null;
        VideoLogRecorder recorder = !TextUtils.isEmpty(uniqueId) ? recorders.get(uniqueId) : null;
        if (recorder != null) {
            recorder.submit(new RecordTask("RecordValidPlayDuration") {
                @Override
                protected void apply(PlaybackStats model) {
                    // Negative durations are clamped to 0, so e.g. calls with 300 and -50 add 300
                    // in total.
                    model.validPlayDuration += Math.max(validDuration, 0);
                }
            });
        }
    }

    //记录进度跳转
    public static void recordUserSeek(VideoPlayer player, int oldPosition, int newPosition) {
        //search recorder by uniqueId
        VideoSource source = player != null ? player.getVideoSource() : null;
        String uniqueId = source != null ? source.getUniqueId() : null;
        VideoLogRecorder recorder = !TextUtils.isEmpty(uniqueId) ? recorders.get(uniqueId) : null;
        if (recorder != null) {
            recorder.submit(new RecordUserSeek(oldPosition, newPosition));
        }
    }

    public static void recordFlagCleared(VideoPlayer player) {
        VideoSource source = player != null ? player.getVideoSource() : null;
        String uniqueId = source != null ? source.getUniqueId() : null;
        VideoLogRecorder recorder = !TextUtils.isEmpty(uniqueId) ? recorders.get(uniqueId) : null;
        if (recorder != null) {
            recorder.submit(new RecordTask() {
                @Override
                protected void apply(PlaybackStats model) {
                    // Unnamed, so this task adds no timing entry; it only resets afterSeek.
                    model.afterSeek = false;
                }
            });
        }
    }

    public static void recordPaused(VideoPlayer player) {
        VideoSource source = player != null ? player.getVideoSource() : null;
        String uniqueId = source != null ? source.getUniqueId() : null;
        VideoLogRecorder recorder = !TextUtils.isEmpty(uniqueId) ? recorders.get(uniqueId) : null;
        if (recorder != null) {
            // Named, so each pause also adds a timing entry besides the counter.
            recorder.submit(new RecordTask("RecordOnPaused") {
                @Override
                protected void apply(PlaybackStats model) {
                    model.pauseCount += 1;
                }
            });
        }
    }

    public static void recordError(VideoPlayer player, int errorType, int errorCode, String errorMessage) {
        // Strategy 15 decides only whether the detector also sees the error; the recording below
        // runs either way.
        if (StrategyRegistry.isEnabled(15)) {
            VideoStrategyDetector.getInstance().recordError(player, errorType, errorCode, errorMessage);
        }
        VideoSource source = player != null ? player.getVideoSource() : null;
        String uniqueId = source != null ? source.getUniqueId() : null;
        // The recorder is removed and flushed before the error task is submitted, so later events
        // for this id find no recorder. The error text joins code and message, e.g. code -1004 and
        // message "io" give "-1004_io".
        VideoLogRecorder recorder = removeRecorder(uniqueId);
        if (recorder != null) {
            ErrorInfo error = new ErrorInfo(errorType, errorCode + "_" + errorMessage);
            long time = System.currentTimeMillis();
            recorder.submit(new RecordErrorTask(time, error));

            recorder.recordPlaybackEnd(player, true, true);
        }
    }

    //播放器播放停止
    public static void recordStop(VideoPlayer player) {
        if (player == null) {
            return;
        }
        VideoSource source = player.getVideoSource();
        String uniqueId = source != null ? source.getUniqueId() : null;
        if (TextUtils.isEmpty(uniqueId)) {
            return;
        }

        // A stop caused by a definition change keeps the recorder in the map with logging off, so
        // the following playback of the same source keeps writing to it; endRecord is still true
        // in that case.
        boolean remainLogger = "stop_on_changing_definition".equals(player.getExtra("player_stop_cause", String.class));
        boolean logEnable = true;
        boolean endRecord;
        if (remainLogger) {
            endRecord = true;
            logEnable = false;
        } else {
            // Otherwise the flag_not_upload extra turns logging off, and endRecord simply follows
            // logEnable: a set flag gives both false, any other stop gives both true.
            Boolean extra = player.getExtra("flag_not_upload", Boolean.class);
            if (extra != null && extra) {
                logEnable = false;
            }
            endRecord = logEnable;
        }

        // Detection ends only for stops that will be logged.
        if (logEnable && StrategyRegistry.isEnabled(15)) {
            VideoStrategyDetector.getInstance().endDetect(player);
        }
        // With logging off the recorder is only looked up, not removed or flushed, so it stays
        // reachable under the same id.
        VideoLogRecorder recorder = logEnable ? removeRecorder(uniqueId) : recorders.get(uniqueId);
        if (recorder == null) {
            return;
        }
        long timeNow = System.currentTimeMillis();
        recorder.submit(new RecordOnStopped(timeNow));

        recorder.recordPlaybackEnd(player, endRecord, logEnable);
    }

    //播放器播放结束；
    public static void recordRelease(VideoPlayer player) {
        if (player == null) {
            return;
        }
        VideoSource source = player.getVideoSource();
        String uniqueId = source != null ? source.getUniqueId() : null;
        if (TextUtils.isEmpty(uniqueId)) {
            return;
        }
        boolean logEnable = true;
        // Same rule as recordStop without the definition-change case: both flags follow
        // flag_not_upload, and the recorder is removed only when logging is on.
        Boolean extra = player.getExtra("flag_not_upload", Boolean.class);
        if (extra != null && extra) {
            logEnable = false;
        }
        if (logEnable && StrategyRegistry.isEnabled(15)) {
            VideoStrategyDetector.getInstance().endDetect(player);
        }
        VideoLogRecorder recorder = logEnable ? removeRecorder(uniqueId) : recorders.get(uniqueId);
        if (recorder != null) {
            recorder.submit(new RecordOnCompletedTask(logEnable));
            recorder.recordPlaybackEnd(player, logEnable, logEnable);
        }
    }

    //记录缓存事件
    public static void recordCacheInfo(VideoPlayer player, int cacheType, int time) {
        //search recorder by uniqueId
        VideoSource source = player != null ? player.getVideoSource() : null;
        String uniqueId = source != null ? source.getUniqueId() : null;
        VideoLogRecorder recorder = !TextUtils.isEmpty(uniqueId) ? recorders.get(uniqueId) : null;
        if (recorder != null) {
            recorder.submit(new RecordCacheInfoTask(cacheType, time));
        }
    }

    //记录切换清晰度
    public static void recordSwitchQuality(VideoSource source) {
        String uniqueId = source != null ? source.getUniqueId() : null;
        VideoLogRecorder recorder = !TextUtils.isEmpty(uniqueId) ? recorders.get(uniqueId) : null;
        if (recorder != null) {
            // Named, so each definition switch also adds a timing entry besides the counter.
            recorder.submit(new RecordTask("RecordOnSwitchQuality") {
                @Override
                protected void apply(PlaybackStats model) {
                    model.definitionToggleCount++;
                }
            });
        }
    }

    /**
     * Takes the unique id directly, so request and response events can be recorded without a
     * player object.
     */
    public static void recordPlayerRequest(String uniqueId, String url, String headers) {
        VideoLogRecorder recorder = !TextUtils.isEmpty(uniqueId) ? recorders.get(uniqueId) : null;
        if (recorder != null) {
            recorder.submit(new RecordPlayerRequest(url, headers));
        }
    }

    public static void recordPlayerResponse(String uniqueId, String response) {
        VideoLogRecorder recorder = !TextUtils.isEmpty(uniqueId) ? recorders.get(uniqueId) : null;
        if (recorder != null) {
            recorder.submit(new RecordPlayerResponse(response));
        }
    }

    public static void recordHttpDnsInfo(String uniqueId, final HttpDnsInfo info) {
        VideoLogRecorder recorder = !TextUtils.isEmpty(uniqueId) ? recorders.get(uniqueId) : null;
        if (recorder != null) {
            recorder.submit(new RecordTask() {
                @Override
                protected void apply(PlaybackStats model) {
                    // A null info is ignored; otherwise entries accumulate in arrival order,
                    // duplicates included, in a list created on first use.
                    if (info != null) {
                        if (model.httpDnsInfos == null)
                            model.httpDnsInfos = new ArrayList<>();

                        model.httpDnsInfos.add(info);
                    }
                }
            });
        }
    }

    private static int parseStartCause(VideoPlayer player) {
        String type = player != null ? player.getConfig("player_start_cause", String.class) : null;
        // Maps "restart" to 1 and "start_on_definition_changed" to 2; any other value, a missing
        // config or a null player give 0.
        return "restart".equals(type) ? 1 :
                ("start_on_definition_changed".equals(type) ? 2 : 0);
    }

    /**
     * Returns null when the id is empty or no recorder is registered for it, including after the
     * recorder has been removed.
     */
    public static String getSessionId(String uniqueId) {
        VideoLogRecorder recorder = !TextUtils.isEmpty(uniqueId) ? recorders.get(uniqueId) : null;
        return recorder != null ? recorder.getSessionId() : null;
    }

    /**
     * Same null rules as getSessionId; startRecording relies on this lookup to raise the retry
     * count.
     */
    public static VideoLogRecorder.RecorderState getRecorderState(VideoSource source) {
        String uniqueId = source != null ? source.getUniqueId() : null;
        VideoLogRecorder recorder = !TextUtils.isEmpty(uniqueId) ? recorders.get(uniqueId) : null;
        return recorder != null ? recorder.getRecorderState() : null;
    }

    public static void recordHttpDnsRequest(String uniqueId) {
        VideoLogRecorder recorder = !TextUtils.isEmpty(uniqueId) ? recorders.get(uniqueId) : null;
        if (recorder != null) {
            recorder.submit(new RecordTask() {
                @Override
                protected void apply(PlaybackStats model) {
                    model.httpDnsCount++;
                }
            });
        }
    }

    public static void recordHttpDnsTimeout(String uniqueId) {
        VideoLogRecorder recorder = !TextUtils.isEmpty(uniqueId) ? recorders.get(uniqueId) : null;
        if (recorder != null) {
            recorder.submit(new RecordTask() {
                @Override
                protected void apply(PlaybackStats model) {
                    model.httpDnsTimeouts++;
                }
            });
        }
    }

    //播放画质
    public static void recordVideoTrack(VideoPlayer player, final VideoTrack track) {
        if (player == null || track == null) {
            return;
        }
        VideoSource source = player.getVideoSource();
        String uniqueId = source != null ? source.getUniqueId() : null;
        VideoLogRecorder recorder = !TextUtils.isEmpty(uniqueId) ?
                recorders.get(uniqueId) : null;
        if (recorder != null) {
            recorder.submit(new RecordTask() {
                @Override
                protected void apply(PlaybackStats model) {
                    // qualityTrace grows only when the track differs from the last entry: with
                    // [A], reporting A again leaves it unchanged and reporting B gives [A, B]. A
                    // null last entry also blocks appending.
                    if (model.qualityTrace == null) {
                        model.qualityTrace = new ArrayList<>();
                    }
                    // 处理stalls信息
                    List<QualityInfo> list = model.qualityTrace;
                    if (list.isEmpty()) {
                        list.add(QualityInfo.fromTrack(track));
                    } else {
                        QualityInfo qualityInfo = list.get(list.size() - 1);
                        if (qualityInfo != null && !QualityInfo.matchesTrack(qualityInfo, track)) {
                            list.add(QualityInfo.fromTrack(track));
                        }
                    }
                    // 处理channelTag信息
                    if (model.transcodeInfo == null) {
                        // Transcode info and urlLabel are filled only while still unset, so the
                        // first track that yields a value keeps it and later tracks do not
                        // overwrite it.
                        model.transcodeInfo = TranscodeInfoReader.getTranscodeInfo(track);
                    }
                    // 处理licenseKey信息
                    if (TextUtils.isEmpty(model.urlLabel)) {
                        if (track != null) {
                            model.urlLabel = track.label;
                        }
                    }
                }
            });
        }
    }

    //记录当前画质的播放时间
    public static void addTrackDuration(VideoPlayer player, final VideoTrack track, final long validDuration) {
        if (player == null || track == null) {
            return;
        }
        VideoSource source = player.getVideoSource();
        String uniqueId = source != null ? source.getUniqueId() : null;
        VideoLogRecorder recorder = !TextUtils.isEmpty(uniqueId) ?
                recorders.get(uniqueId) : null;
        if (recorder != null) {
            recorder.submit(new RecordTask() {
                @Override
                protected void apply(PlaybackStats model) {
                    // Time goes only to the newest qualityTrace entry and only if it matches this
                    // track; with an empty list, a null list or a different last track the
                    // duration is dropped.
                    List<QualityInfo> list = model.qualityTrace;
                    if (list == null || list.isEmpty()) {
                        return;
                    }
                    QualityInfo info = list.get(list.size() - 1);
                    if (QualityInfo.matchesTrack(info, track)) {
                        info.validDuration += validDuration;
                    }
                }
            });
        }
    }

    //更新画质播放时间
    public static void recordPlayTime(VideoPlayer player, boolean realPlaying) {
        //获取播放资源
        if (player == null) {
            return;
        }
        VideoSource source = player.getVideoSource();
        if (source == null) {
            return;
        }
        VideoTrack track = source.getPlayTrack();
        if (track == null) {
            return;
        }
        // For dash resources the source track is replaced by the player's current track, and a
        // null current track ends the call.
        if ("dashMediaId".equals(track.resourceType)) {
            track = player.getCurrentTrack();
        }
        if (track == null) {
            return;
        }
        final VideoTrack resource = track;
        // 记录seeks，更新画质播放时间
        final boolean isPrepared = player.isPrepared() && !player.isBuffering();
        final boolean isLooping = player.isLooping();
        final long timeNow = System.currentTimeMillis();
        String uniqueId = source.getUniqueId();
        VideoLogRecorder recorder = !TextUtils.isEmpty(uniqueId) ? recorders.get(uniqueId) : null;
        if (recorder != null) {
            recorder.submit(new RecordTask() {
                @Override
                protected void apply(PlaybackStats model) {
                    boolean isSuccess = model.isSuccess();
                    if (model.qualityTraceCompare == null) {
                        model.qualityTraceCompare = new ArrayList<>();
                    }

                    // 处理seeks信息
                    List<QualityInfo> list = model.qualityTraceCompare;
                    // qualityTraceCompare follows the same append-on-change rule as qualityTrace,
                    // but is a separate list that only this method updates.
                    if (list.isEmpty()) {
                        list.add(QualityInfo.fromTrack(resource));
                    } else {
                        QualityInfo qualityInfo = list.get(list.size() - 1);
                        if (qualityInfo != null && !QualityInfo.matchesTrack(qualityInfo, resource)) {
                            list.add(QualityInfo.fromTrack(resource));
                        }
                    }

                    // 更新seeks的playing
                    QualityInfo qualityInfo = list.get(list.size() - 1);
                    if (qualityInfo != null) {
                        // The first update of an entry only stamps lastUpdate. Later updates add
                        // the elapsed time when playback is real, prepared, not buffering, not
                        // looping and the model reports success; e.g. lastUpdate 1000 and timeNow
                        // 1500 add 500. lastUpdate moves forward either way, so a non-valid
                        // interval is skipped rather than carried into the next one.
                        if (qualityInfo.lastUpdate > 0) {
                            boolean valid = !isLooping && realPlaying && isPrepared && isSuccess;
                            if (valid) {
                                qualityInfo.validDuration += (timeNow - qualityInfo.lastUpdate);
                            }
                        }
                        qualityInfo.lastUpdate = timeNow;
                    }
                }
            });
        }
    }

    public static void recordDetectorSession(String uniqueId, final VideoStrategyDetector.DetectorSession session) {
        VideoLogRecorder recorder = !TextUtils.isEmpty(uniqueId) ? recorders.get(uniqueId) : null;
        if (recorder != null) {
            recorder.submit(new RecordTask() {
                @Override
                protected void apply(PlaybackStats model) {
                    // A null session or a null or empty array leaves the previous strategyRecord. A
                    // non-empty array replaces it rather than appending.
                    if (session == null) {
                        return;
                    }
                    JSONArray array = session.toJson();
                    if (array == null) {
                        return;
                    }
                    int length = array.length();
                    if (length <= 0) {
                        return;
                    }
                    model.strategyRecord = array;
                }
            });
        }
    }

    public static void fillVideoInfo(String uniqueId, final VideoInfoReporter reporter, final CountDownLatch latch) {
        //获取videoLog对象，设置videoInfo对象
        VideoLogRecorder recorder = !TextUtils.isEmpty(uniqueId) ? recorders.get(uniqueId) : null;
        if (recorder != null) {
            recorder.submit(new RecordTask() {
                @Override
                protected void apply(PlaybackStats model) {
                    // The latch is counted down only after fillFromVideo has run on the model, and
                    // only when reporter is not null; with no recorder for the id no task is
                    // submitted and the latch is left as it was.
                    if (reporter != null) {
                        reporter.fillFromVideo(model);
                        if (latch != null) {
                            latch.countDown();
                        }
                    }
                }
            });
        }
    }

    public static void recordContext(VideoSource source, Context context) {
        // When strategy 37 is enabled, no HDR info task is submitted for any source.
        if (StrategyRegistry.isEnabled(37)) {
            return;
        }
        String uniqueId = source != null ? source.getUniqueId() : null;
        VideoLogRecorder recorder = !TextUtils.isEmpty(uniqueId) ? recorders.get(uniqueId) : null;
        if (recorder != null) {
            recorder.submit(new RecordHdrInfoTask(context));
        }
    }
}
