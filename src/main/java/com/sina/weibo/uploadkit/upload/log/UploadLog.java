/*
 * Collects the measurements and outcome of one media upload and turns them into a single indented
 * JSON report string. During the upload, callers fill it through synchronized setters, put/putAll
 * and addDetail, and record phase timings in the shared trace log under the TRACE_ names.
 * createLog then writes device data, the summary and timings, per-request API times, the custom
 * map, error data and the transcode map into one JsonLog, in that order. Times and KB/s speeds are
 * derived from trace start and end stamps and from the ordered detail list, where the request
 * types "upload", "init" and "check_finish" drive the sums. Device detection starts in the
 * constructor and is stopped when the report is built.
 */
package com.sina.weibo.uploadkit.upload.log;

import android.text.TextUtils;

import com.sina.weibo.uploadkit.upload.utils.ErrorInfoParser;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance covers one upload, named by the id given to the constructor; public methods share
 * the instance monitor, and private helpers run only inside createLog, which holds it.
 */
public class UploadLog {



    private String mOriginMd5;

    /**
     * Handed out by traceLog() so callers can stamp phases; putBasicLog reads start and end stamps
     * for the session, processor, uploader and md5 traces, and only the start stamp for user send.
     */
    private TraceLog mTraceLog = new TraceLog();

    /**
     * Insertion order is kept, so extra keys are written in the order they were first put, and a
     * repeated key replaces the earlier value; values must be a type setObjectToJsonLog accepts or
     * createLog throws.
     */
    private Map<String, Object> mLogMap = new LinkedHashMap<>();
    /**
     * Null means no transcode keys are written; its values follow the same type rule as mLogMap.
     */
    private Map<String, Object> mTranscodeLog;

    /**
     * mResult starts at 0, so a log built without setResult reports "error".
     */
    public static final int RESULT_FAILED = 0;
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_CANCELED = 2;

    private String mUploadUrl; // nullable
    private int mResult; // 上传结果：0-error, 1-success, 2-cancel
    /**
     * Only compared with RESULT_SUCCESS; the default 0 gives compress_success false and no
     * processing benefit time.
     */
    private int mProcessResult; // 压缩结果。
    /**
     * When both exceptions are set, putErrorInfo reports only this one.
     */
    private Throwable mCheckedException; // may be null
    private Throwable mRuntimeException; // may be null

    // media info.
    private File mFile; // may be null

    // 可空. 上传协议。
    private String mUploadProtocol = "binary";
    private int mTranscodedSegmentCount;

    // 分片大小
    private long mChunkSize;
    // moov 信息
    // moov 分离时间
    private long mMoovSize = 0;
    private long mExtractMoovTime = 0;
    private long mTargetbitrate;
    private String mIdc;
    private boolean mIsContribute = false;
    private String mInit_log_Info;
    private String mDispatch_log_info;
    private String mMedia_id;
    private String mUpload_id;

    /**
     * Trace names used as keys into mTraceLog.
     */
    public static final String TRACE_USER_SEND = "trace_user_send";
    public static final String TRACE_UPLOAD_SESSION = "trace_upload_session";
    public static final String TRACE_PROCESSOR = "trace_processor";
    public static final String TRACE_UPLOADER = "trace_uploader";
    public static final String TRACE_RAW_FILE_MD5 = "trace_video_raw_file_md5";

    private final String mUploadUniqueId;

    /**
     * Order matters: first and last uploads, retry counting over adjacent entries and the newest
     * failing response all rely on append order.
     */
    private List<UploadDetailLog> mDetailLogs = new ArrayList<>();
    private DeviceInfoDetector mDeviceDetector;

    /**
     * Any value other than 0, 1 or 2 throws IllegalArgumentException, which escapes createLog, so
     * setResult must receive one of the RESULT_ constants.
     */
    private static String result2FinalState(int result) {
        switch (result) {
            case RESULT_SUCCESS:
                return "success";
            case RESULT_FAILED:
                return "error";
            case RESULT_CANCELED:
                return "cancel";
            default:
                throw new IllegalArgumentException();
        }
    }

    public static class VideoProcessInfo {
        public String path;
        public long file_duration; // 单位：ms
        public int originWidth;
        public int originHeight;
        public int targetWidth;
        public int targetHeight;
        public int originRotation; // 原视频旋转角度
        public int targetRotation; // 压缩之后视频旋转角度
        public long originBitrate;  // 单位：bit/s
        public long videoDuration;
        public double target_video_bitrate; // 单位: bit/s
        public int target_video_framerate;
        public boolean hasAudio;
        public String strategy;
    }

    /**
     * Detection starts here, so device data spans from construction until createLog stops it.
     */
    public UploadLog(String uploadUniqueId) {
        mUploadUniqueId = uploadUniqueId;
        mDeviceDetector = new DeviceInfoDetector();
        mDeviceDetector.startDetect();
    }

    /**
     * Returns the stored instance itself; writes made through it later are not covered by this
     * method's lock.
     */
    public synchronized TraceLog traceLog() {
        return mTraceLog;
    }

    // 分片大小
    public synchronized void setChunkSize(long mChunkSize) {
        this.mChunkSize = mChunkSize;
    }

    // origin md5
    public synchronized void setOriginMd5(String mOriginMd5 ) {
        this.mOriginMd5 = mOriginMd5;
    }

    public synchronized void setTargetBitrate(long each) {
        mTargetbitrate = each;
    }

    public synchronized void setIsContribute(boolean each) {
        mIsContribute = each;
    }
    public synchronized void setIdc(String each) {
        mIdc = each;
    }
    public synchronized void setInitLogInfo(String each) {
        mInit_log_Info = each;
    }
    public synchronized void setDispatchLogInfo(String each) {
        mDispatch_log_info = each;
    }
    public synchronized void setMediaId(String each) {
        mMedia_id = each;
    }
    public synchronized void setUploadId(String each) {
        mUpload_id = each;
    }
    public synchronized void setUploadUrl(String uploadUrl) {
        mUploadUrl = uploadUrl;
    }

    // 原视频文件。
    public synchronized void setUploadFile(File file) {
        mFile = file;
    }







    /**
     * 附加数据
     */
    public synchronized void put(String key, Object value) {
        // A null value is kept in the map but skipped when the report is written.
        mLogMap.put(key, value);
    }

    /**
     * Entries are copied in the given map's order; existing keys are overwritten.
     */
    public synchronized void putAll(Map<String, Object> map) {
        mLogMap.putAll(map);
    }

    public synchronized void setResult(int result) {
        mResult = result;
    }

    public synchronized void setProcessResult(int result) {
        mProcessResult = result;
    }

    public synchronized void setTranscodedSegmentCount(int count) {
        mTranscodedSegmentCount = count;
    }

    /**
     * Both exception kinds are stored as Throwable; a later call replaces the earlier value.
     */
    public synchronized void setRuntimeException(RuntimeException runtimeException) {
        mRuntimeException = runtimeException;
    }

    public synchronized void setCheckedException(Exception checkedException) {
        mCheckedException = checkedException;
    }

    /**
     * Null details are dropped here, so the list holds only real entries.
     */
    public synchronized void addDetail(UploadDetailLog detail) {
        if (detail != null) {
            mDetailLogs.add(detail);
        }
    }

    /**
     * Keeps the caller's map reference, so changes the caller makes before createLog appear in the
     * report.
     */
    public synchronized void setTranscodeLog(Map<String, Object> transcodeLog) {
        mTranscodeLog = transcodeLog;
    }

    /**
     * A null or empty protocol leaves upload_protocol out of the report.
     */
    public synchronized void setUploadProtocol(String uploadProtocol) {
        mUploadProtocol = uploadProtocol;
    }

    public synchronized void setMoovSize(long moovsize , long time) {
        mMoovSize = moovsize;
        mExtractMoovTime = time;
    }



    /**
     * Building the report has side effects: device detection is stopped and detail entries without
     * an end date get the current time; the basic section runs before that fill, so unfinished
     * requests add nothing to its network sums.
     */
    public synchronized String createLog() {
        JsonLog jsonLog = new JsonLog("upstream");
        // 1 设备信息。
        recordDeviceLogs(jsonLog);

        // 2 上传结果概要
        putBasicLog(jsonLog);

        // 3 上传详情
        putDetailsLog(jsonLog);

        // 4 定制化信息。
        putLogMap(jsonLog);

        // 5 异常信息。
        putErrorInfo(jsonLog);

        // 6. 压缩信息。
        putTranscodeLog(jsonLog);

        // Indents with two spaces; a JSONException is rethrown unchecked.
        try {
            return jsonLog.toJson().toString(2);
        } catch (JSONException e) {
            // FATAL ERROR
            throw new RuntimeException(e);
        }
    }

    private void putBasicLog(JsonLog jsonLog) {
        jsonLog.put("upload_uuid", mUploadUniqueId);

        if (!TextUtils.isEmpty(mUploadProtocol)) {
            jsonLog.put("upload_protocol", mUploadProtocol);
        }
        // Throws for a result outside the three constants.
        jsonLog.put("upload_final_state", result2FinalState(mResult));
        // chunk size
        jsonLog.put("chunk_size", mChunkSize);
        if (!TextUtils.isEmpty(mOriginMd5)) {
            jsonLog.put("origin_md5",mOriginMd5);
        }

        jsonLog.put("is_success", mResult == RESULT_SUCCESS);
        jsonLog.put("is_canceled", mResult == RESULT_CANCELED);
        // 2. 上传耗时。
        // 2.1 全程耗时（用户点击按钮开始到上传完成，时间）
        // 2.2 上传用户操作耗时(用户选取视频开始计时到上传完成)
        // 2.3 压缩耗时
        // 2.4 上传耗时

        jsonLog.put("compress_success", mProcessResult == RESULT_SUCCESS);

        // total time
        long startDate = mTraceLog.getTraceStart(TRACE_UPLOAD_SESSION);
        long endDate = mTraceLog.getTraceEnd(TRACE_UPLOAD_SESSION);
        // A non-positive end means the session is still open, so the current time is used.
        if (endDate <= 0) {
            endDate = System.currentTimeMillis();
        }

        // user send time
        long userStartDate = mTraceLog.getTraceStart(TRACE_USER_SEND);
        // Without a user-send stamp, user time starts at the session start and equals the session
        // span.
        if (userStartDate <= 0) {
            // set to session start time if not set user send start time
            userStartDate  = startDate;
        }
 
        long processStartDate = mTraceLog.getTraceStart(TRACE_PROCESSOR);
        long processEndDate = mTraceLog.getTraceEnd(TRACE_PROCESSOR);
        long uploadStartDate = mTraceLog.getTraceStart(TRACE_UPLOADER);
        long uploadEndDate = mTraceLog.getTraceEnd(TRACE_UPLOADER);
        // An unfinished uploader phase is measured up to now; the processor phase gets no such
        // substitute.
        if (uploadEndDate <= 0) {
            uploadEndDate = System.currentTimeMillis();
        }
        long md5StartDate = mTraceLog.getTraceStart(TRACE_RAW_FILE_MD5);
        long md5EndDate = mTraceLog.getTraceEnd(TRACE_RAW_FILE_MD5);

        // Negative spans clamp to 0. Example: session 1000 to 11000 gives 10 s.
        float totalTime = Math.max((endDate - startDate) / 1000.f, 0);
        float md5Time =  Math.max((md5EndDate - md5StartDate) / 1000.f, 0);

        float uploadPrepareTime = Math.max((processStartDate  - startDate) / 1000.f, 0);
        float processTime = Math.max((processEndDate - processStartDate) / 1000.f, 0);
        float uploaderTime = Math.max((uploadEndDate - uploadStartDate) / 1000.f, 0);
        // 总耗时不能大于sumTime.
        totalTime = Math.min(totalTime, uploadPrepareTime + processTime + uploaderTime);
        // Measured from the user-send start and capped at the adjusted total.
        float uploadUserTime = Math.min(Math.max(0.f, (endDate - userStartDate) / 1000.f), totalTime);
        // Sums init, check_finish and upload request durations.
        float uploadNetworkTime = getUploadNetworkTime();

        float dataUploadNetworkTime = getDataUploadNetworkTime();
        float dataUploadTime = getDataUploadTime();

        boolean potential = mProcessResult == RESULT_SUCCESS;
        // 小视频降级未上报耗时。
        float benefitTime = potential ? Math.max(0.f, (processEndDate - uploadStartDate) / 1000.f) : 0.f;
        float compressBenefitTime = 0.f;
        if (benefitTime > 0) {
            // Share of time saved by the overlap. Example: total 8 s, benefit 6 s gives 1 - 8/14,
            // about 0.43.
            compressBenefitTime =  1 - totalTime / (totalTime + benefitTime);
        }
        float compressUserBenefitTime = 0.f;
        if (benefitTime > 0) {
            compressUserBenefitTime =  1 - uploadUserTime / (uploadUserTime + benefitTime);
        }

        // bytes
        // 原始文件大小。
        long fileLength = -1;
        // Stays -1 without a file; the speed guards below then yield 0.
        if (mFile != null) {
            fileLength = mFile.length();
        }
        long uploadLength = getUploadLength();
        // KB per second over the file size. Example: 10485760 bytes in 8 s gives 10240 KB / 8 =
        // 1280.
        long uploadTimeSpeed = totalTime > 0 && fileLength > 0 ? (long)(fileLength/ 1024.f / totalTime) : 0;
        long processSpeed = processTime > 0 && fileLength > 0 ? (long)(fileLength / 1024.f / processTime) : 0;
        long uploadUserSpeed = uploadUserTime > 0 && fileLength > 0 ? (long)(fileLength/ 1024.f / uploadUserTime) : 0;
        // upload_speed divides successful upload bytes by network time including init and
        // check_finish; dataupload_speed uses upload requests only, so it is never lower.
        long uploadSpeed = uploadNetworkTime > 0 && uploadLength > 0 ? (long)(uploadLength / 1024.f / uploadNetworkTime) : 0;
        long datauploadSpeed = dataUploadNetworkTime > 0 && uploadLength > 0 ? (long)(uploadLength / 1024.f / dataUploadNetworkTime) : 0;

        int networkRetryUploadCount = getNetworkRetryUploadCount();
        jsonLog.put("start_date", startDate);
        jsonLog.put("end_date", endDate);
        jsonLog.put("md5_time", UploadLogUtils.roundFloat(md5Time));
        jsonLog.put("file_length", fileLength);

        // time
        jsonLog.put("total_time", UploadLogUtils.roundFloat(totalTime) ); // 单位 s
        jsonLog.put("upload_prepare_time", UploadLogUtils.roundFloat(uploadPrepareTime) );
        jsonLog.put("upload_time", UploadLogUtils.roundFloat(uploaderTime) );
        jsonLog.put("upload_network_time", UploadLogUtils.roundFloat(uploadNetworkTime) );
        jsonLog.put("dataupload_time", UploadLogUtils.roundFloat(dataUploadTime));
        jsonLog.put("dataupload_network_time", UploadLogUtils.roundFloat(dataUploadNetworkTime));
        jsonLog.put("process_time", UploadLogUtils.roundFloat(processTime) );
        // The same processing time is written under both keys.
        jsonLog.put("transcode_time", UploadLogUtils.roundFloat(processTime) );
        jsonLog.put("upload_user_time", UploadLogUtils.roundFloat(uploadUserTime));
        jsonLog.put("sve_benefit_time", UploadLogUtils.roundFloat(benefitTime));
        jsonLog.put("sve_totaltime_benefit_ratio", UploadLogUtils.roundFloat(compressBenefitTime));
        jsonLog.put("sve_usertime_benefit_ratio", UploadLogUtils.roundFloat(compressUserBenefitTime));

        // extra info
        if (!TextUtils.isEmpty(mIdc)) {
            jsonLog.put("idc", mIdc);
        }

        if (!TextUtils.isEmpty(mDispatch_log_info)) {
            jsonLog.put("dispatch_log_info", mDispatch_log_info);
        }
        if (!TextUtils.isEmpty(mInit_log_Info)) {
            jsonLog.put("init_log_info", mInit_log_Info);
        }
        if (!TextUtils.isEmpty(mMedia_id)) {
            jsonLog.put("media_id", mMedia_id);
        }
        if (!TextUtils.isEmpty(mUpload_id)) {
            jsonLog.put("upload_id", mUpload_id);
        }
        if (!TextUtils.isEmpty(mUploadUrl)) {
            jsonLog.put("upload_url", mUploadUrl);
        }


        jsonLog.put("upload_length", uploadLength); // 网络传输总流量。
        // speed
        jsonLog.put("total_speed", uploadTimeSpeed); // 单位 KB/s
        jsonLog.put("process_speed", processSpeed);
        // Same value under both speed keys.
        jsonLog.put("transcode_speed", processSpeed);
        jsonLog.put("transcode_target_bitrate", mTargetbitrate);
        jsonLog.put("upload_user_speed", uploadUserSpeed);

        jsonLog.put("upload_speed", uploadSpeed);
        jsonLog.put("dataupload_speed", datauploadSpeed);

        // The key is left out when no retry was found.
        if (networkRetryUploadCount > 0) {
            jsonLog.put("network_retry_upload_count", networkRetryUploadCount);
        }



        jsonLog.put("video_transcoded_segment_count", mTranscodedSegmentCount);
        jsonLog.put("video_moov_size",mMoovSize);
        jsonLog.put("video_moov_extract_time",mExtractMoovTime);
        jsonLog.put("video_is_contribute",mIsContribute);
        // seg_num appears only after successful processing; the segment count itself is always
        // written above.
        if (mProcessResult == RESULT_SUCCESS) {
            jsonLog.put("seg_num", mTranscodedSegmentCount);
        }



        recordSegmentSpeed(jsonLog);
    }

    /**
     * 上传详情日志。
     */
    private void putDetailsLog(JsonLog jsonLog) {

        // First and last "upload" requests, compared by identity below.
        UploadDetailLog firstUpLoadDetail = null;
        UploadDetailLog lastUpLoadDetail = null;
        // traverse the entire array is for each upload situation needs.
        for (UploadDetailLog detailLog : mDetailLogs) {
            // Fills the end date in place, mutating the stored detail.
            if (detailLog.getEndDate() <= 0) {
                detailLog.setEndDate(System.currentTimeMillis());
            }

            // Non-upload requests each write keys named after their own request type.
            if ("upload".equals(detailLog.getRequestType())) {
                if (firstUpLoadDetail == null) {
                    firstUpLoadDetail = detailLog;
                }
                lastUpLoadDetail = detailLog;
            } else {
                recordApiPerformance(jsonLog, detailLog.getRequestType(), detailLog);
            }
        }

        // 第一次上传和最后一次
        if (firstUpLoadDetail != null) {
            recordApiPerformance(jsonLog, firstUpLoadDetail.getRequestType() + "_first", firstUpLoadDetail);
        }
        // A "_last" entry is written only when there are at least two upload requests.
        if (lastUpLoadDetail != null && firstUpLoadDetail != lastUpLoadDetail) {
            recordApiPerformance(jsonLog, lastUpLoadDetail.getRequestType()+ "_last", lastUpLoadDetail);
        }

        // The full detail array and the error response are added only for failed or canceled
        // uploads.
        if (mResult == RESULT_FAILED || mResult == RESULT_CANCELED) {
            jsonLog.put("details", createDetailJsonOpt());
            recordResponseError(jsonLog);
        }
    }

    /**
     * Scans from the newest entry and takes the latest unsuccessful request that carries a
     * response body.
     */
    private void recordResponseError(JsonLog jsonLog) {
        UploadDetailLog errorLog = null;
        for (int i = mDetailLogs.size() - 1; i >=0; i--) {
            UploadDetailLog log = mDetailLogs.get(i);
            if (!log.isSuccess() && !TextUtils.isEmpty(log.getResponse())) {
                errorLog = log;
                break;
            }
        }
        if (errorLog != null) {
            String response = errorLog.getResponse();
            JSONObject responseJsonObject = null;
            try {
                // An unparsable body leaves the object null and the raw text is written instead.
                responseJsonObject = new JSONObject(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONObject innerJsonObject = null;
            if (responseJsonObject != null) {
                setObjectToJsonLog(jsonLog, "error_response", responseJsonObject);

                // optString yields an empty string when the field is missing, which skips the
                // nested step; the nested value is parsed as JSON when possible, else written as
                // text.
                String inner = responseJsonObject.optString("error");
                if (!TextUtils.isEmpty(inner)) {

                    try {
                        innerJsonObject = new JSONObject(inner);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (innerJsonObject != null) {
                        // The key ends in a space, so readers must use "error_response_inner_error
                        // " exactly.
                        setObjectToJsonLog(jsonLog, "error_response_inner_error" + " ", innerJsonObject);
                    } else {
                        setObjectToJsonLog(jsonLog, "error_response_inner_error" + " ", inner);
                    }
                }
            } else {
                setObjectToJsonLog(jsonLog, "error_response", errorLog.getResponse());
            }
        }
    }

    /**
     * Builds a comma-separated list of KB/s values, one per successful upload request with
     * positive duration and length, in list order. Example: 524288 bytes in 2000 ms gives 512 / 2
     * = 256.
     */
    private void recordSegmentSpeed(JsonLog jsonLog) {
        List<Long> segmentSpeed = new ArrayList<>();
        for (UploadDetailLog detailLog : mDetailLogs) {
            if (detailLog == null || !"upload".equals(detailLog.getRequestType()) || !detailLog.isSuccess()) {
                continue;
            }
            long duration = detailLog.getEndDate() - detailLog.getStartDate();
            float requestTime = duration / 1000.f;
            float requestLength = detailLog.getRequestLength() / 1024.f;
            if (requestTime > 0 && requestLength > 0) {
                segmentSpeed.add((long) (requestLength / requestTime));
            }
        }
        StringBuilder builder = new StringBuilder();
        for (Long aLong : segmentSpeed) {
            if (aLong != null) {
                if (builder.length() > 0) {
                    builder.append(",");
                }
                builder.append(aLong);
            }
        }
        jsonLog.put("upload_chunk_speed", builder.toString());
    }




    /**
     * Keeps the last positive init duration rather than a sum; entries with a non-positive span
     * are ignored.
     */
    private float getInitNetworkTime() {
        float initNetworkTime = 0;
        for (UploadDetailLog log : mDetailLogs) {
            if ("init".equals(log.getRequestType())) {
                float seconds = (log.getEndDate() - log.getStartDate())/ 1000.f;
                if (seconds > 0) {
                    initNetworkTime = seconds;
                }

            }
        }

        return initNetworkTime;
    }

    /**
     * Sums every positive check_finish duration.
     */
    private float  getCheckNetworkTime () {
        float initNetworkTime = 0;
        for (UploadDetailLog log : mDetailLogs) {
            if (log == null) {
                continue;
            }
            if ("check_finish".equals(log.getRequestType())) {
                float seconds = (log.getEndDate() - log.getStartDate())/ 1000.f;
                if (seconds > 0) {
                    initNetworkTime  += seconds;
                }
            }
        }

        return initNetworkTime;
    }


    private float getUploadNetworkTime() {
        // 分段上传是上传时间相加
        float initNetworkTime = getInitNetworkTime();
        float checkNetworkTime = getCheckNetworkTime();
        return getDataUploadNetworkTime() + initNetworkTime + checkNetworkTime;
    }

    /**
     * Sums positive durations of all upload requests, failed attempts included.
     */
    private float getDataUploadNetworkTime() {
        float dataUploadNetworkTime = 0;
        for (UploadDetailLog log : mDetailLogs) {
            if (log == null) {
                continue;
            }
            if ("upload".equals(log.getRequestType())) {
                float seconds = (log.getEndDate() - log.getStartDate())/ 1000.f;
                if (seconds > 0) {
                    dataUploadNetworkTime  += seconds;
                }
            }
        }

        return dataUploadNetworkTime;
    }

    /**
     * Wall-clock span from the start of the first upload request to the end of the last, so gaps
     * between requests count. Example: first starts at 5000, last ends at 15000, giving 10 s.
     */
    private float getDataUploadTime() {
        UploadDetailLog fistUploadDetailLog = null;
        for (int i = 0; i   < mDetailLogs.size(); i++) {
            UploadDetailLog log = mDetailLogs.get(i);
            if (log == null) {
                continue;
            }
            if ("upload".equals(log.getRequestType())) {
                fistUploadDetailLog = log;
                break;
            }
        }
        UploadDetailLog lastUploadDetailLog = null;

        for (int i = mDetailLogs.size() - 1; i >=0; i--) {
            UploadDetailLog log = mDetailLogs.get(i);
            if (log == null) {
                continue;
            }
            if ("upload".equals(log.getRequestType())) {
                lastUploadDetailLog = log;
                break;
            }
        }
        float uploadTime = 0;
        if (fistUploadDetailLog != null && lastUploadDetailLog != null) {
            float useTime = (lastUploadDetailLog.getEndDate() - fistUploadDetailLog.getStartDate()) / 1000.f;
            if (useTime > 0) {
                uploadTime = useTime;
            }
        }
        return uploadTime;
    }

    /**
     * Only successful upload requests count, so retried bytes are not added twice.
     */
    private long getUploadLength() {
        long uploadLength = 0;
        for (UploadDetailLog log : mDetailLogs) {
            if (log == null) {
                continue;
            }
            if ("upload".equals(log.getRequestType()) && log.isSuccess()) {
                uploadLength += log.getRequestLength();
            }
        }
        return uploadLength;
    }



    /**
     * Counts adjacent pairs where a failed upload is directly followed by another upload of the
     * same segment index. Example: failed seg 0, then seg 0 ok, then seg 1 ok gives 1; lists of
     * zero or one entry give 0.
     */
    private int getNetworkRetryUploadCount() {
        int result = 0;
        for (int i = 0; i < mDetailLogs.size() - 1; i++) {
            UploadDetailLog firstLog = mDetailLogs.get(i);
            UploadDetailLog secondLog = mDetailLogs.get(i + 1);

            if (firstLog != null && !firstLog.isSuccess() && secondLog != null
                    && "upload".equals(firstLog.getRequestType())
                    && "upload".equals(secondLog.getRequestType())
                    && firstLog.getSegmentIndex() == secondLog.getSegmentIndex()) {
                result++;
            }
        }
        return result;
    }

    /**
     * Keeps indexes below 10 and the last 10 in one pass, so none repeat. Example: 25 entries give
     * 0 to 9 and 15 to 24; 20 or fewer give all.
     */
    private JSONArray createDetailJsonOpt() {
        JSONArray array = new JSONArray();
        final int MAX_COUNT = 10;
        int totalLogCount = mDetailLogs.size();
        // output top 10 + last 10
        for (int i = 0; i < totalLogCount; i++) {
            UploadDetailLog log = mDetailLogs.get(i);
            if ( i < MAX_COUNT || i >= totalLogCount - MAX_COUNT) {
                array.put(log.toJsonObject());
            }
        }
        return array;
    }

    /**
     * Dispatches to the typed put overloads; null values and empty keys are skipped, and any other
     * type, such as Short or a Map, throws and aborts createLog.
     */
    private void setObjectToJsonLog(JsonLog log, String key, Object value) {
        if (log == null || value == null || TextUtils.isEmpty(key)) {
            return;
        }

        if (value instanceof String) {
            log.put(key, (String) value);
        } else if (value instanceof Integer) {
            log.put(key, (Integer) value);
        } else if (value instanceof Boolean) {
            log.put(key, (Boolean) value);
        } else if (value instanceof Float) {
            log.put(key, (Float) value);
        } else if (value instanceof Long) {
            log.put(key, (Long) value);
        } else if (value instanceof Double) {
            log.put(key, (Double) value);
        } else if (value instanceof Byte) {
            log.put(key, (Byte) value);
        } else if (value instanceof JSONObject) {
            log.put(key, (JSONObject) value);
        } else if (value instanceof JSONArray) {
            log.put(key, (JSONArray) value);
        } else {
            throw new IllegalArgumentException("unsupported value type! key = " + key  +  " value = " + value);
        }
    }


    /**
     * Written in insertion order, after the basic and detail keys.
     */
    private void putLogMap(JsonLog jsonLog) {
        for (Map.Entry<String, Object> entry : mLogMap.entrySet()) {
            setObjectToJsonLog(jsonLog, entry.getKey(), entry.getValue());
        }
    }

    private void putTranscodeLog(JsonLog jsonLog) {

        Map<String, Object> transcodeLog = mTranscodeLog;
        if (transcodeLog != null) {
            for (Map.Entry<String, Object> entry : transcodeLog.entrySet()) {
                setObjectToJsonLog(jsonLog, entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * A checked exception keeps its parsed code; a runtime one gets the fixed code "crash" with
     * its parsed message and trace.
     */
    private void putErrorInfo(JsonLog jsonLog) {
        if (mCheckedException != null) {
            ErrorInfoParser.ErrorInfo errorInfo = ErrorInfoParser.parseErrorInfo(mCheckedException);
            jsonLog.put("error_code", errorInfo.errorCode);
            jsonLog.put("error_msg", errorInfo.errorMessage);
            jsonLog.put("error_trace", errorInfo.errorTrace);
        } else if (mRuntimeException != null) {
            ErrorInfoParser.ErrorInfo errorInfo = ErrorInfoParser.parseErrorInfo(mRuntimeException);
            jsonLog.put("error_code", "crash");
            jsonLog.put("error_msg", errorInfo.errorMessage);
            jsonLog.put("error_trace", errorInfo.errorTrace);
        }
    }

    /**
     * Writes the same seconds under two keys, for example "init_api_total_time" and "init_time";
     * nothing is written for a non-positive duration.
     */
    private void recordApiPerformance(JsonLog jsonLog, String preTag, UploadDetailLog log) {
        if (jsonLog == null || preTag == null || log == null) {
            return;
        }

        String tag = preTag + "_api_";
        long requestTime = log.getEndDate() - log.getStartDate();

        if (requestTime > 0) {
            jsonLog.put(tag + "total_time", UploadLogUtils.roundFloat(requestTime / 1000.f));
            tag = preTag + "_time";
            jsonLog.put(tag, UploadLogUtils.roundFloat(requestTime / 1000.f));
        }
    }



    private void recordDeviceLogs(JsonLog jsonLog) {
        DeviceInfoDetector.DeviceInfo deviceInfo = null;
        if (mDeviceDetector != null) {
            // Stopping here ends the detection window started in the constructor.
            deviceInfo = mDeviceDetector.stopDetect();
        }
        setObjectToJsonLog(jsonLog, "device_app_stage_trace", UploadLogUtils.dumpAppStageTrace(deviceInfo));
        // The end-of-upload device status and device trace are added only when the upload did not
        // succeed.
        if (mResult != RESULT_SUCCESS) {
            jsonLog.put("device_log_on_end", UploadLogUtils.dumpDeviceStatusLog());
            setObjectToJsonLog(jsonLog, "device_info_trace", UploadLogUtils.dumpDeviceTrace(deviceInfo));
        }

    }
}
