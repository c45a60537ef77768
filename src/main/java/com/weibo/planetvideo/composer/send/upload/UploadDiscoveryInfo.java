/*
 * Holds one media type's server endpoints for chunked upload, read from a JSON object: the init,
 * upload, check and merge URLs and the bypass value. The watermark is not parsed here;
 * UploadDiscoveryInfoList sets it after it builds each instance.
 */
package com.weibo.planetvideo.composer.send.upload;

import com.weibo.planetvideo.framework.account.model.BaseAuthModel;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 分片上传的服务器地址信息
 */
public class UploadDiscoveryInfo extends BaseAuthModel implements Serializable {

    private static final long serialVersionUID = -3015908051662851251L;

    /**
     * These equal the keys "image" and "video" under which UploadDiscoveryInfoList finds its two
     * entries.
     */
    public static final String TYPE_PIC = "image";
    public static final String TYPE_VIDEO = "video";
    private String initUrl;
    private String uploadUrl;
    private String checkUrl;
    private String mergeUrl;
    private String byPass;
    /**
     * Not read from this object's JSON, so it stays null until setWaterMark is called.
     */
    private String waterMark;

    public UploadDiscoveryInfo(String jsonString) {
        super(jsonString);
    }

    public UploadDiscoveryInfo(JSONObject obj) {
        super(obj);
    }

    public UploadDiscoveryInfo() {
    }

    public void setInitUrl(String initUrl) {
        this.initUrl = initUrl;
    }

    public String getInitUrl() {
        return this.initUrl;
    }

    public void setByPass(String byPass) {
        this.byPass = byPass;
    }

    public String getByPass() {
        return this.byPass;
    }

    public String getUploadUrl() {
        return this.uploadUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public String getCheckUrl() {
        return this.checkUrl;
    }

    public void setCheckUrl(String checkUrl) {
        this.checkUrl = checkUrl;
    }

    public String getWaterMark() {
        return this.waterMark;
    }

    public void setWaterMark(String waterMark) {
        this.waterMark = waterMark;
    }

    @Override
    public BaseAuthModel initFromJsonObject(JSONObject obj) {
        // There is no null check here, so obj must be non-null; optString turns each missing key
        // into an empty string.
        initUrl = obj.optString("init_url");
        uploadUrl = obj.optString("upload_url");
        checkUrl = obj.optString("check_url");
        mergeUrl = obj.optString("merge_url");
        byPass = obj.optString("bypass");
        return this;
    }

    public String getMergeUrl() {
        return mergeUrl;
    }

    public void setMergeUrl(String mergeUrl) {
        this.mergeUrl = mergeUrl;
    }
}
