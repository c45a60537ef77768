/*
 * Static helpers that fill one UploadLog per upload session and turn it into the final log string.
 * startRecord creates the log with a fresh random id and opens the "trace_upload_session" trace,
 * and that trace is closed by whichever of recordSuccess, recordException or recordCancel ends the
 * session, each finishing with createLog. Each HTTP step gets its own UploadDetailLog from
 * startRecordDetail, which recordDetailSuccess or recordDetailException closes, fills from the
 * request's HttpResult and attaches to the parent log. The remaining methods copy API results,
 * segment data and device state into the same shared UploadLog or into standalone JSON and
 * strings.
 */
package com.sina.weibo.uploadkit.upload.log;

import android.content.ContentResolver;
import android.content.Context;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.sina.weibo.uploadkit.Uploadkit;
import com.sina.weibo.uploadkit.upload.UploadParam;
import com.sina.weibo.uploadkit.upload.api.ApiResult;
import com.sina.weibo.uploadkit.upload.api.WBApi;
import com.sina.weibo.uploadkit.upload.api.v1.MergeApi;
import com.sina.weibo.uploadkit.upload.api.v1.MultiDiscoveryApi;
import com.sina.weibo.uploadkit.upload.api.v2.CheckApi;
import com.sina.weibo.uploadkit.upload.api.v2.DispatchApi;
import com.sina.weibo.uploadkit.upload.api.v2.InitApi;
import com.sina.weibo.uploadkit.upload.uploader.Uploader;
import com.sina.weibo.uploadkit.upload.uploader.impl.binary.BinarySegment;
import com.sina.weibo.uploadkit.upload.uploader.impl.sve.StreamVideoSegment;
import com.sina.weibo.uploadkit.upload.utils.ErrorInfoParser;
import com.sina.weibo.uploadkit.upload.utils.NetUtils;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传行为日志收集
 * 1. 通过{@link #startRecord(UploadParam)} 创建基础{@link UploadLog}，设置基础信息和状态。
 * 2. 细节流程执行：主要收集请求过程中的相关参数和其它日志。
 * 2.1 通过{@link #startRecordDetail(String, String)} 在对应的流程创建细节log，并记录开始时间；
 * 2.2 通过对应的记录方法创建log；
 * 2.3 通过记录请求流程状态、结果；
 * 2.4 调用记录结果系列方法添加到detailLog集合中；
 * 3. 请求状态和结果记录
 * 3.1 success流程记录：{@link #recordDetailSuccess(UploadLog, UploadDetailLog, ApiResult)}
 * 3.2 异常流程记录：{@link #recordDetailException(UploadLog, UploadDetailLog, IOException)}
 * 4. 整个执行流程和过程参数收集完毕，调用{@link UploadLog#createLog()} 生成最终上传日志。
 */
public class UploadLogUtils {
    /**
     * 开始记录uploadLog
     */
    public static UploadLog startRecord(UploadParam param) {
        // A new random UUID per call, so every session started here gets its own log id even for
        // the same input file.
        UploadLog uploadLog = new UploadLog(UUID.randomUUID().toString());
        //记录数据流转相关的
        uploadLog.traceLog().recordTraceStart("trace_upload_session");
        uploadLog.put("file_type", param.fileType());
        // The path is not checked; File.length() returns 0 for a missing file, and getParent() is
        // null for a bare file name.
        File file = new File(param.inputFile());
        uploadLog.put("origin_file_path", file.getAbsolutePath());
        uploadLog.put("origin_file_dir", file.getParent());
        uploadLog.put("origin_file_name", file.getName());
        uploadLog.put("origin_length", file.length());
        uploadLog.setUploadFile(file);
        // The network class is sampled once, when recording starts, not when the upload ends.
        uploadLog.put("networktype", NetUtils.getNetworkClass(Uploadkit.context()));
        return uploadLog;
    }

    /**
     * 记录用户输入的{@link UploadParam}对象
     */
    public static void recordUploadParam(UploadLog uploadLog, UploadParam uploadParam) {
        // Fixed marker values, written before the parameter dump so they stay even if that dump
        // fails.
        uploadLog.put("uploadkit", true);
        uploadLog.put("uploadkit_version", "1.0");
        uploadLog.put("uploadkit_netengine_version", "1.0");

        // Gson serializes the parameter object, and re-parsing it into a JSONObject stores it as a
        // nested object rather than an escaped string; on a JSONException only "uploadkit_param"
        // is left out.
        String paramContent = new Gson().toJson(uploadParam);
        try {
            uploadLog.put("uploadkit_param", new JSONObject(paramContent));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 记录视频转码等信息
     */
    public static void recordVideoTransInfo(boolean isSkip, UploadLog uploadLog, UploadLog.VideoProcessInfo videoProcessInfo) {
        // A null log or null process info records nothing and does not throw.
        if (videoProcessInfo == null || uploadLog == null) return;
        // The duration is divided by 1000 and truncated to two decimals, e.g. 12345 becomes 12.345
        // and then 12.34.
        uploadLog.put("video_duration", roundFloat(videoProcessInfo.file_duration / 1000f));
        uploadLog.put("video_rotation", videoProcessInfo.originRotation);
        uploadLog.put("video_width", videoProcessInfo.originWidth);
        uploadLog.put("video_height", videoProcessInfo.originHeight);
        // The kilo value is truncated to an int (2500000 gives 2500), while "video_track_bitrate"
        // keeps the raw number.
        uploadLog.put("source_bitrate", (int) (videoProcessInfo.originBitrate / 1000f));
        uploadLog.put("video_track_bitrate", videoProcessInfo.originBitrate);
        uploadLog.put("video_skip_transcode", isSkip);

        // 2 marks a skipped transcode and 1 a transcoded one, mirroring isSkip.
        uploadLog.put("video_trans_type", isSkip ? 2 : 1);
        uploadLog.put("current_video_width", videoProcessInfo.targetWidth);
        uploadLog.put("current_video_height", videoProcessInfo.targetHeight);
        uploadLog.put("current_video_rotation", videoProcessInfo.targetRotation);
    }

    /**
     * 保留两位小数
     */
    public static double roundFloat(float f) {
        // Truncates toward zero instead of rounding: 1.239 gives 123.9, cast to 123, then 1.23;
        // -1.239 gives -1.23. Very large inputs saturate at Integer.MAX_VALUE before the division.
        return ((int) (f * 100)) / 100f;
    }

    /**
     * 记录异常
     */
    public static String recordException(UploadLog uploadLog, Exception e) {
        // The exception, trace end and result must all be set before createLog, which builds the
        // string from the current log state.
        uploadLog.setCheckedException(e);
        uploadLog.traceLog().recordTraceEnd("trace_upload_session");
        uploadLog.setResult(UploadLog.RESULT_FAILED);
        return uploadLog.createLog();
    }

    /**
     * 记录成功
     */
    public static String recordSuccess(UploadLog uploadLog) {
        // Same closing order as the failure path, without an exception.
        uploadLog.traceLog().recordTraceEnd("trace_upload_session");
        uploadLog.setResult(UploadLog.RESULT_SUCCESS);
        return uploadLog.createLog();
    }

    /**
     * 记录取消
     */
    public static String recordCancel(UploadLog uploadLog, String reason) {
        // The cancel reason is stored before createLog so it appears in the returned string.
        uploadLog.traceLog().recordTraceEnd("trace_upload_session");
        uploadLog.setResult(UploadLog.RESULT_CANCELED);
        uploadLog.put("upload_cancel_reason", reason);
        return uploadLog.createLog();
    }


    /**
     * 开始记录一条新的UploadDetailLog
     */
    public static UploadDetailLog startRecordDetail(String requestType, String requestUrl) {
        // The start time is taken here, so the measured span runs from this call to the matching
        // recordDetailSuccess or recordDetailException.
        UploadDetailLog detailLog = new UploadDetailLog();
        detailLog.recordStartDate();
        detailLog.setRequestType(requestType);
        detailLog.setRequestUrl(requestUrl);
        return detailLog;
    }


    /**
     * 请求成功，记录{@link UploadDetailLog}
     */
    public static void recordDetailSuccess(UploadLog uploadLog, UploadDetailLog detailLog, ApiResult apiResult) {
        // The end time is set before fillDetailLog so its validity check sees both timestamps.
        detailLog.recordEndDate();
        detailLog.setSuccess(true);
        // With a null apiResult, fillDetailLog returns at once and the detail keeps only its
        // timing, type, URL and success flag.
        WBApi.HttpResult httpResult = apiResult == null ? null : apiResult.getHttpResult();
        fillDetailLog(detailLog, httpResult);
        uploadLog.addDetail(detailLog);
    }


    /**
     * 请求失败，记录{@link UploadDetailLog}
     */
    public static void recordDetailException(UploadLog uploadLog, UploadDetailLog detailLog, IOException exception) {
        detailLog.recordEndDate();
        // Error code and message come from the parser for every IOException, whether or not an
        // HTTP response exists.
        ErrorInfoParser.ErrorInfo errorInfo = ErrorInfoParser.parseErrorInfo(exception);
        detailLog.setErrorCode(errorInfo.errorCode);
        detailLog.setErrorMsg(errorInfo.errorMessage);

        WBApi.HttpResult httpResult = null;
        // Only WBApi.HttpException carries an HttpResult; other IOExceptions get no headers,
        // status or response body.
        if (exception instanceof WBApi.HttpException) {
            httpResult = ((WBApi.HttpException) exception).getHttpResult();
        }
        if (httpResult != null) {
            fillDetailLog(detailLog, httpResult);
        }
        try {
            URL url = new URL(detailLog.getRequestUrl());
            InetAddress[] allByName = InetAddress.getAllByName(url.getHost());
            StringBuilder sb = new StringBuilder();
            for (InetAddress inetAddress : allByName) {
                sb.append(inetAddress.getHostAddress()).append(",");
            }
            sb.deleteCharAt(sb.length() - 1);
            detailLog.setErrorIp(sb.toString());
        } catch (Exception ignored) {
        }
        // Each failed request overwrites this key, so the parent log keeps the type of the latest
        // failure.
        uploadLog.put("error_operation", detailLog.getRequestType());
        uploadLog.addDetail(detailLog);
    }

    /**
     * 根据{@link WBApi.HttpResult}填充{@link UploadDetailLog}
     */
    private static void fillDetailLog(UploadDetailLog detailLog, WBApi.HttpResult httpResult) {
        // Either argument being null leaves the detail untouched.
        if (httpResult == null || detailLog == null) return;
        detailLog.setRealRequestUrl(httpResult.requestUrl());
        detailLog.addParameters(httpResult.queryParams());
        detailLog.setRequestHeaders(httpResult.requestHeader());
        detailLog.setResponseHeaders(httpResult.responseHeader());
        detailLog.setResponseStatus(httpResult.statusCode(), httpResult.statusMsg());
        detailLog.setResponse(httpResult.response());
        detailLog.setTraceLog(httpResult.traceLog());
        detailLog.setRequestLength(httpResult.requestBodyBytes());
        // The detail's own timestamps take precedence; they are replaced only when missing or
        // reversed.
        long start = detailLog.getStartDate();
        long end = detailLog.getEndDate();
        // 外层未记录有效的起止时间时，改用请求本身记录的起止时间
        boolean isValuelessTime = end <= 0 || start <= 0 || end < start;
        if (isValuelessTime) {// 当前没有记录
            long httpStart = httpResult.startTime();
            long httpEnd = httpResult.endTime();
            // The request's times are accepted only if both are positive and end is strictly after
            // start, e.g. a detail with start 0 and an HttpResult with 1000 and 1500 ends up with
            // 1000 and 1500. Equal request times are rejected, while equal detail times are kept.
            isValuelessTime = httpStart <= 0 || httpEnd <= 0 || httpEnd <= httpStart;
            if (!isValuelessTime) {// 请求本身的时间有效
                detailLog.setStartDate(httpResult.startTime());
                detailLog.setEndDate(httpResult.endTime());
            }
        }
    }

    /**
     * {@link UploadDetailLog}的扩展，主要添加分片相关的信息的收集
     */
    public static void recordDetailMediaSegmentLog(UploadDetailLog detailLog, Uploader.Segment segment) {
        // Stream video segments report the on-disk file size at call time, which is 0 if the file
        // is already gone; binary segments report their own stored size.
        if (segment instanceof StreamVideoSegment) {
            File file = new File(segment.getFilePath());
            StreamVideoSegment videoSegment = (StreamVideoSegment) segment;
            detailLog.putTranscodeLog("segment_file_path", segment.getFilePath());
            detailLog.putTranscodeLog("segment_creation_date", videoSegment.getCreateDate());
            detailLog.putTranscodeLog("segment_finish_date", videoSegment.getFinishDate());
            detailLog.putTranscodeLog("segment_file_length", file.length());
            detailLog.setSegmentLength(file.length());
        } else if (segment instanceof BinarySegment) {
            BinarySegment binarySegment = (BinarySegment) segment;
            detailLog.putTranscodeLog("segment_file_length", binarySegment.getSize());
            detailLog.setSegmentLength(binarySegment.getSize());
        }
        // Set for every segment type; a null segment fails here with a NullPointerException.
        detailLog.setSegmentIndex(segment.getIndex());
    }

    /**
     * 记录已转码的分片数
     */
    public static void recordTranscodedMediaSegmentCountLog(UploadLog uploadLog, int index) {
        // The argument is stored as the count exactly as passed.
        uploadLog.setTranscodedSegmentCount(index);
    }

    /**
     * 记录服务端未收到、需重传的分片数
     */
    public static void recordServerNotReceivedSegmentCount(UploadLog uploadLog, int index) {
        // The value is stored as given under the retry key and replaces any earlier value.
        uploadLog.put("server_retry_upload_count", index);
    }

    /**
     * 记录处理结果
     */
    public static void recordProcessResult(UploadLog uploadLog, int processStatus) {
        uploadLog.setProcessResult(processStatus);
    }

    /**
     * Discovery接口执行成功后返回的数据模型为{@link MultiDiscoveryApi.MultiDiscoveryApiResult}
     */
    public static void recordDiscoveryResult(UploadLog uploadLog, String defIdc, MultiDiscoveryApi.MultiDiscoveryApiResult result) {
        // A ParseException from the lookup is printed and handled like a missing entry, so only
        // the upload URL is skipped.
        if (uploadLog == null || result == null) return;
        DispatchApi.DispatchApiResult.Item item = null;
        try {
            item = result.get(defIdc);
        } catch (WBApi.ParseException e) {
            e.printStackTrace();
        }
        if (item != null) {
            uploadLog.setUploadUrl(item.upload_url);
        }
        // The discovery info goes into the same dispatch slot as recordDispatchApiResult, so
        // whichever runs last wins.
        uploadLog.setDispatchLogInfo(result.discovery_log_info);
    }

    /**
     * dispatch v2接口执行成功后返回的数据模型为{@link DispatchApi.DispatchApiResult}
     */
    public static void recordDispatchApiResult(UploadLog uploadLog, String defIdc, DispatchApi.DispatchApiResult result) {
        // Same flow as recordDiscoveryResult, but for the v2 dispatch result and its
        // dispatch_log_info.
        if (uploadLog == null || result == null) return;
        DispatchApi.DispatchApiResult.Item item = null;
        try {
            item = result.get(defIdc);
        } catch (WBApi.ParseException e) {
            e.printStackTrace();
        }
        if (item != null) {
            uploadLog.setUploadUrl(item.upload_url);
        }
        uploadLog.setDispatchLogInfo(result.dispatch_log_info);
    }

    /**
     * check完成的结果，当前不做记录
     */
    public static void recordCheckFinishApiResult(UploadLog uploadLog, CheckApi.CheckApiResult result) {
    }


    /**
     * check接口执行成功后返回的数据模型为{@link CheckApi.CheckApiResult}
     */
    public static void recordCheckRestoreApiResult(UploadLog uploadLog, CheckApi.CheckApiResult result) {
        if (uploadLog == null || result == null) return;
        // "upload_restore" is set only when the check succeeded and the server lists received
        // chunks; it is never set to false here.
        if (result.result) {
            List<Integer> received = result.received;
            if (received != null && !received.isEmpty())
                uploadLog.put("upload_restore", true);
        }
    }

    /**
     * upload init 接口执行成功后返回的数据模型为{@link InitApi.InitApiResult}
     */
    public static void recordInitApiResult(UploadLog uploadLog, InitApi.InitApiResult result) {
        if (uploadLog == null || result == null) return;
        uploadLog.setMediaId(result.media_id);
        uploadLog.setUploadId(result.upload_id);
        uploadLog.setIdc(result.idc);
        uploadLog.setInitLogInfo(result.init_log_info);
        InitApi.InitApiResult.Strategy strategy = result.strategy;
        if (strategy != null) {
            uploadLog.setUploadProtocol(strategy.upload_protocol);
            // chunk_size is multiplied by 1024 in int arithmetic, e.g. 512 gives 524288.
            uploadLog.setChunkSize(strategy.chunk_size * 1024);

            InitApi.InitApiResult.Strategy.Encode encode = strategy.encode;
            if (encode != null) {
                InitApi.InitApiResult.Strategy.Encode.Config config = encode.config;
                if (config != null) {
                    // The target bitrate is recorded only when both encode and its config are
                    // present.
                    uploadLog.setTargetBitrate(config.bitrate);
                }
            }
        }
    }

    /**
     * upload init 接口执行成功后返回的数据模型为 {@link com.sina.weibo.uploadkit.upload.api.v1.InitApi.InitApiResult}
     */
    public static void recordInitApiV1Result(UploadLog uploadLog, com.sina.weibo.uploadkit.upload.api.v1.InitApi.InitApiResult result) {
        if (uploadLog == null || result == null) return;
        uploadLog.setMediaId(result.media_id);
        uploadLog.setIdc(result.idc);
        // v1 init has no strategy block, so the protocol is fixed to "binary" and the chunk size
        // is computed in long arithmetic, e.g. 1024 gives 1048576.
        uploadLog.setUploadProtocol("binary");
        uploadLog.setChunkSize(result.length * 1024L);
    }

    /**
     * check 接口执行成功后返回的数据模型为 {@link com.sina.weibo.uploadkit.upload.api.v1.CheckApi.CheckApiResult}
     */
    public static void recordCheckApiV1Result(UploadLog uploadLog, com.sina.weibo.uploadkit.upload.api.v1.CheckApi.CheckApiResult result) {
        // Same rule as the v2 restore check, but without a result flag to test first.
        if (uploadLog == null || result == null) return;
        List<Integer> received = result.received;
        if (received != null && !received.isEmpty())// 如果不为空，表示断点上传
            uploadLog.put("upload_restore", true);
    }

    /**
     * merge接口执行成功后返回的数据模型为 {@link com.sina.weibo.uploadkit.upload.api.v1.MergeApi.MergeApiResult}
     */
    public static void recordMergeApiV1Result(UploadLog uploadLog, MergeApi.MergeApiResult result) {
        // There is no null check, so a null log or result throws here.
        uploadLog.setMediaId(result.getFid());
    }

    /**
     * Builds a JSON snapshot of the device state and returns null only when a JSONException
     * escapes.
     */
    public static JSONObject dumpDeviceStatusLog() {
        try {
            JSONObject jsonObject = new JSONObject();

            PowerManager pm = (PowerManager) Uploadkit.context().getSystemService(Context.POWER_SERVICE);
            // The idle-mode, interactive and power-save flags are added only on API 23 or later
            // and only when the service is available.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (pm != null) {
                    jsonObject.put("device_idle_mode", pm.isDeviceIdleMode());
                    jsonObject.put("device_is_interactive", pm.isInteractive());
                    jsonObject.put("device_is_power_save_mode", pm.isPowerSaveMode());
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // BatteryManager.isCharging needs API 23, hence the same version guard.
                BatteryManager bm = (BatteryManager) Uploadkit.context().getSystemService(Context.BATTERY_SERVICE);
                if (bm != null) {
                    jsonObject.put("device_is_charging", bm.isCharging());
                }
            }
            try {
                ContentResolver contentResolver;
                // Settings.Global exists from API 17. A null resolver records -1, but a missing
                // setting throws SettingNotFoundException and leaves the key out entirely.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    contentResolver = Uploadkit.context().getContentResolver();
                    int getWifiSleepPolicy = -1;
                    if (contentResolver != null) {
                        getWifiSleepPolicy = Settings.Global.getInt(contentResolver, "wifi_sleep_policy");
                    }
                    jsonObject.put("device_wifi_sleep_policy", getWifiSleepPolicy);
                }
            } catch (Settings.SettingNotFoundException ignored) {

            }

            // The network fields are added on every API level.
            jsonObject.put("device_network_connected", NetUtils.isNetConnected(Uploadkit.context()));
            jsonObject.put("device_network_type", NetUtils.getNetworkClass(Uploadkit.context()));
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Turns a fraction into a percentage, e.g. 0.25 gives 25.
     */
    public static float percent(float f) {
        return f * 100f;
    }

    /**
     * Returns null when the device info or its event list is missing, and an empty string for an
     * empty list.
     */
    public static String dumpAppStageTrace(DeviceInfoDetector.DeviceInfo deviceInfo) {
        if (deviceInfo == null || deviceInfo.appStageEvents == null)
            return null;
        // The events are copied first, so the loop works on a fixed list.
        List<DeviceInfoDetector.AppStageEvent> events = new ArrayList<DeviceInfoDetector.AppStageEvent>(deviceInfo.appStageEvents);
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < events.size(); i++) {
            if (i > 0) {
                stringBuilder.append(",");
            }
            DeviceInfoDetector.AppStageEvent event = events.get(i);
            // Each entry is the offset from startTime and the state, joined with commas, e.g.
            // events at startTime + 120 and + 450 give "120_A,450_B".
            stringBuilder.append(event.timeStamp - deviceInfo.startTime);
            stringBuilder.append("_");
            stringBuilder.append(event.state);
        }
        return stringBuilder.toString();
    }

    /**
     * Any serialization failure is printed and turns into null instead of propagating.
     */
    public static String dumpDeviceTrace(DeviceInfoDetector.DeviceInfo deviceInfo) {
        if (deviceInfo == null) return null;
        try {
            return new Gson().toJson(deviceInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a compact per-request summary; a null list throws, while null entries are skipped.
     */
    public static JSONArray createSimpleDetails(List<UploadDetailLog> detailLogs) {
        JSONArray res = new JSONArray();
        for (UploadDetailLog detailLog : detailLogs) {
            if (detailLog == null) continue;
            String requestType = detailLog.getRequestType();
            JSONObject item = new JSONObject();
            try {
                item.put("type", requestType);
                item.put("url", detailLog.getRequestUrl());
                item.put("start_date", detailLog.getStartDate());
                item.put("end_date", detailLog.getEndDate());
                // The error code is added only for failed requests.
                item.put("final_state", detailLog.isSuccess() ? "success" : "error");
                if (!detailLog.isSuccess()) {
                    item.put("error_code", detailLog.getErrorCode());
                }
                // Upload entries add segment index and length, and init entries add the meta
                // length as "moov_length".
                if (TextUtils.equals(requestType, "upload")) {
                    item.put("segment_index", detailLog.getSegmentIndex());
                    item.put("segment_length", detailLog.getSegmentLength());
                } else if (TextUtils.equals(requestType, "init")) {
                    item.put("moov_length", detailLog.getMetaLength());
                }
                // A JSONException drops only the current entry and the loop continues.
                res.put(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return res;
    }
}
