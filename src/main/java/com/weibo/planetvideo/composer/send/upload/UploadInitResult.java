/*
 * Parses the server's reply to an upload init request: the file token, the tag, the upload and
 * check URLs, the chunk length and the thread count, plus an error code and message when the
 * request failed. isSuccess judges success only by whether a file token came back.
 */
package com.weibo.planetvideo.composer.send.upload;

import android.text.TextUtils;

import com.weibo.planetvideo.framework.account.model.BaseAuthModel;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 分片上传初始化返回结果
 */
public class UploadInitResult extends BaseAuthModel implements Serializable {
    private static final long serialVersionUID = -6841111818213953474L;

    /**
     * 512000 bytes, used when the reply has no "length".
     */
    private static final int DEFAULT_CHUNK_SIZE = 512000;

    private String urlTag;
    private String fileToken;
    private String checkUrl;
    private String uploadUrl;
    private String byPass;

    // 以下参数由 S 侧下发
    private int concurrentCount;//最大并行上传数
    private int chunkLength;

    private String idc;
    private String errorMsg;
    private int errorCode;

    public UploadInitResult(String jsonString) {
        super(jsonString);
    }

    public UploadInitResult(JSONObject obj) {
        super(obj);
    }

    public UploadInitResult() {
    }

    public String getUrlTag() {
        return urlTag;
    }

    public String getFileToken() {
        return fileToken;
    }

    public int getChunkLength() {
        return chunkLength;
    }

    public String getCheckUrl() {
        return checkUrl;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public String getByPass() {
        return byPass;
    }

    public void setUrlTag(String urlTag) {
        this.urlTag = urlTag;
    }

    public void setFileToken(String fileToken) {
        this.fileToken = fileToken;
    }

    public void setChunkLength(int chunkLength) {
        this.chunkLength = chunkLength;
    }

    public void setCheckUrl(String checkUrl) {
        this.checkUrl = checkUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public void setByPass(String byPass) {
        this.byPass = byPass;
    }

    public int getConcurrentCount() {
        return concurrentCount;
    }

    public void setConcurrentCount(int concurrentCount) {
        this.concurrentCount = concurrentCount;
    }

    public boolean isSuccess() {
        // A reply of {"error_code":100,"error":"x"} leaves fileToken as "" and gives false, while
        // any non-empty token gives true even if error fields are also present.
        return !TextUtils.isEmpty(fileToken);
    }

    @Override
    public BaseAuthModel initFromJsonObject(JSONObject jsonObject) {
        // A null object leaves every field unset, and isSuccess then returns false because
        // TextUtils.isEmpty treats null as empty.
        if (jsonObject != null) {
            urlTag = jsonObject.optString("urlTag");
            uploadUrl = jsonObject.optString("upload_url");
            checkUrl = jsonObject.optString("check_url");
            byPass = jsonObject.optString("bypass");
            chunkLength = jsonObject.optInt("length", DEFAULT_CHUNK_SIZE);
            // 2 when "threads" is missing; the value is kept as it is, with no clamp.
            concurrentCount = jsonObject.optInt("threads", 2);
            fileToken = jsonObject.optString("fileToken");
            idc = jsonObject.optString("idc");
            // Two naming styles for errors are accepted. "error_code" wins over "errno" when both
            // are present, and with neither key errorCode stays 0.
            if (jsonObject.has("error_code")) {
                errorCode = jsonObject.optInt("error_code");
            } else if (jsonObject.has("errno")) {
                errorCode = jsonObject.optInt("errno");
            }

            // The message follows the same rule, "error" before "errmsg"; with neither key,
            // errorMsg stays null rather than empty.
            if (jsonObject.has("error")) {
                errorMsg = jsonObject.optString("error");
            } else if (jsonObject.has("errmsg")) {
                errorMsg = jsonObject.optString("errmsg");
            }
        }
        return this;
    }

    public String getIdc() {
        return idc;
    }

    public void setIdc(String idc) {
        this.idc = idc;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
