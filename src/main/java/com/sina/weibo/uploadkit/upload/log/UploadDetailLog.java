/*
 * Holds the fields of one request of an upload, set one by one while the request runs.
 * toJsonObject writes them under fixed keys into a flat JSON object, followed by any transcode
 * entries. Nothing checks the order of the setters, and each setter overwrites the previous value.
 */
package com.sina.weibo.uploadkit.upload.log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request of an upload: what was asked, what came back, how long it took.
 */
public class UploadDetailLog {
    private String requestType;
    private String requestUrl;
    private String realRequestUrl;
    /**
     * Keeps insertion order, so params serialise in the order they were added. Adding an existing
     * key replaces its value but keeps its first position.
     */
    private final Map<String, String> parameters = new LinkedHashMap<>();
    /**
     * Written last and at the top level of the JSON, so a key equal to a fixed one, such as
     * "type", replaces that field.
     */
    private final Map<String, Object> transcodeLog = new LinkedHashMap<>();
    private String requestHeaders;
    private String responseHeaders;
    /**
     * Stays 0 until setResponseStatus is called.
     */
    private int responseCode;
    private String responseMessage;
    private String response;
    private String traceLog;
    private long requestLength;
    private long startDate;
    private long endDate;
    private boolean success;
    private String errorCode;
    private String errorMsg;
    private String errorIp;
    private int retryIndex;
    /**
     * Stays -1 until setSegmentIndex is called, and is written as -1 then.
     */
    private int segmentIndex = -1;
    private long segmentLength;
    private long metaLength;
    private long metaExtractTime;

    /**
     * Wall-clock milliseconds. With a start of 1500 and an end of 2700 the request took 1200 ms.
     */
    public void recordStartDate() {
        startDate = System.currentTimeMillis();
    }

    public void recordEndDate() {
        endDate = System.currentTimeMillis();
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public void setRealRequestUrl(String realRequestUrl) {
        this.realRequestUrl = realRequestUrl;
    }

    /**
     * Null is ignored; the new entries are merged into those already added.
     */
    public void addParameters(Map<String, String> params) {
        if (params != null) {
            parameters.putAll(params);
        }
    }

    public void setRequestHeaders(String requestHeaders) {
        this.requestHeaders = requestHeaders;
    }

    public void setResponseHeaders(String responseHeaders) {
        this.responseHeaders = responseHeaders;
    }

    public void setResponseStatus(int code, String message) {
        this.responseCode = code;
        this.responseMessage = message;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public void setTraceLog(String traceLog) {
        this.traceLog = traceLog;
    }

    public long getRequestLength() {
        return requestLength;
    }

    public void setRequestLength(long requestLength) {
        this.requestLength = requestLength;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setErrorIp(String errorIp) {
        this.errorIp = errorIp;
    }

    public void setRetryIndex(int retryIndex) {
        this.retryIndex = retryIndex;
    }

    public int getSegmentIndex() {
        return segmentIndex;
    }

    public void setSegmentIndex(int segmentIndex) {
        this.segmentIndex = segmentIndex;
    }

    public long getSegmentLength() {
        return segmentLength;
    }

    public void setSegmentLength(long segmentLength) {
        this.segmentLength = segmentLength;
    }

    public long getMetaLength() {
        return metaLength;
    }

    public void setMetaLength(long metaLength) {
        this.metaLength = metaLength;
    }

    public void setMetaExtractTime(long metaExtractTime) {
        this.metaExtractTime = metaExtractTime;
    }

    public void putTranscodeLog(String key, Object value) {
        transcodeLog.put(key, value);
    }

    /**
     * org.json removes a key whose value is null, so unset string fields are absent. A request
     * with no error, for example, has no "error_code" key.
     */
    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", requestType);
            json.put("url", requestUrl);
            json.put("real_url", realRequestUrl);
            // Copies the map's entries as they are at this call.
            json.put("params", new JSONObject(parameters));
            json.put("request_headers", requestHeaders);
            json.put("response_headers", responseHeaders);
            json.put("response_code", responseCode);
            json.put("response_message", responseMessage);
            json.put("response", response);
            json.put("trace", traceLog);
            json.put("request_length", requestLength);
            json.put("start_date", startDate);
            json.put("end_date", endDate);
            // A log whose setSuccess was never called reads "error".
            json.put("final_state", success ? "success" : "error");
            json.put("error_code", errorCode);
            json.put("error_msg", errorMsg);
            json.put("error_ip", errorIp);
            json.put("retry_index", retryIndex);
            json.put("segment_index", segmentIndex);
            json.put("segment_length", segmentLength);
            json.put("meta_length", metaLength);
            json.put("meta_extract_time", metaExtractTime);
            for (Map.Entry<String, Object> entry : transcodeLog.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
