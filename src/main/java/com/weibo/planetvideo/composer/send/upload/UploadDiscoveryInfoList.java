/*
 * Parses a discovery reply that has separate upload endpoint sets for video and for image plus one
 * shared watermark. It builds an UploadDiscoveryInfo for each type that is present and copies the
 * watermark into each.
 */
package com.weibo.planetvideo.composer.send.upload;

import com.weibo.planetvideo.framework.account.model.BaseAuthModel;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 视频和图片分片上传的服务器地址等信息
 */
public class UploadDiscoveryInfoList extends BaseAuthModel implements Serializable {

    private static final long serialVersionUID = -6018253557773202110L;

    private UploadDiscoveryInfo videoInfo;
    private UploadDiscoveryInfo imageInfo;

    private String waterMark;

    /**
     * Parsing never sets this flag, so it stays false until setExpired is called.
     */
    private boolean isExpired;

    public UploadDiscoveryInfoList(String jsonString) {
        super(jsonString);
    }

    public UploadDiscoveryInfo getVideoInfo() {
        return videoInfo;
    }

    public void setVideoInfo(UploadDiscoveryInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    public UploadDiscoveryInfo getImageInfo() {
        return imageInfo;
    }

    public void setImageInfo(UploadDiscoveryInfo imageInfo) {
        this.imageInfo = imageInfo;
    }

    public String getWaterMark() {
        return waterMark;
    }

    public void setWaterMark(String waterMark) {
        this.waterMark = waterMark;
    }

    public boolean isExpired() {
        return isExpired;
    }

    public void setExpired(boolean expired) {
        isExpired = expired;
    }

    @Override
    public BaseAuthModel initFromJsonObject(JSONObject obj) {
        // Read first so that both entries below can receive it; an absent "watermark" gives an
        // empty string.
        waterMark = obj.optString("watermark");
        // 视频
        JSONObject vObj = obj.optJSONObject("video");
        // optJSONObject gives null when "video" is missing or is not an object, which leaves
        // videoInfo null, so callers must check each getter for null.
        if (null != vObj) {
            videoInfo = new UploadDiscoveryInfo(vObj);
            videoInfo.setWaterMark(waterMark);
        }
        // 图片
        JSONObject pObj = obj.optJSONObject("image");
        if (null != pObj) {
            imageInfo = new UploadDiscoveryInfo(pObj);
            imageInfo.setWaterMark(waterMark);
        }
        return this;
    }

}
