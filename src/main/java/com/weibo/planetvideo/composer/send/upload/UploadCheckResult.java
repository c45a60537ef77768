/*
 * Parses the server's answer to an upload check: where and how to send chunks, and which chunks or
 * bytes the server already holds, so an upload can resume. initFromJsonObject fills the fields
 * through org.json opt lookups, so a missing key gives an empty string, zero or the stated default
 * instead of an exception. The JSON constructors hand their input to BaseAuthModel.
 */
package com.weibo.planetvideo.composer.send.upload;

import com.weibo.planetvideo.framework.account.model.BaseAuthModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadCheckResult extends BaseAuthModel implements Serializable {
    private static final long serialVersionUID = -8714267348574923421L;

    /**
     * 512000 bytes, the chunk length used when the reply has no "length" key.
     */
    private static final int DEFAULT_CHUNK_SIZE = 512000;

    private String urlTag;
    private String fileToken;
    private String shortUrl;
    private String checkUrl;
    private String uploadUrl;
    private String byPass;

    // 已被传输的分片ID
    private List<Integer> storedIds;

    // 以下参数由 S 侧下发
    private int concurrentCount;// 最大并行上传数
    /**
     * Read with optInt, so it is 0 when the reply has no "stored_offset".
     */
    private int storedOffset; // 已存储的字节数
    private int chunkLength;
    private String idc;

    public UploadCheckResult(String jsonString) {
        super(jsonString);
    }

    public UploadCheckResult(JSONObject obj) {
        super(obj);
    }

    public UploadCheckResult() {
    }

    public String getUrlTag() {
        return urlTag;
    }

    public String getFileToken() {
        return fileToken;
    }

    public String getShortUrl() {
        return shortUrl;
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

    public List<Integer> getStoredIds() {
        return storedIds;
    }

    @Override
    public BaseAuthModel initFromJsonObject(JSONObject jsonObject) {
        // A null object leaves every field at its default, and the method still returns this.
        if (jsonObject != null) {
            urlTag = jsonObject.optString("urlTag");
            uploadUrl = jsonObject.optString("upload_url");
            checkUrl = jsonObject.optString("check_url");
            byPass = jsonObject.optString("bypass");
            chunkLength = jsonObject.optInt("length", DEFAULT_CHUNK_SIZE);
            fileToken = jsonObject.optString("fileToken");
            // Defaults to 2 threads. FileChunkInfo.setConcurrentCount only replaces values of zero
            // or less, so a 2 copied over is kept.
            concurrentCount = jsonObject.optInt("threads", 2);
            shortUrl = jsonObject.optString("short_url");
            idc = jsonObject.optString("idc");
            storedOffset = jsonObject.optInt("stored_offset");
            try {
                // "stored_id" maps chunk ids to flags: {"0":true,"1":false,"3":true} gives [0, 3],
                // in the order keys() yields them. Without the key, storedIds stays null.
                if (jsonObject.has("stored_id")) {
                    JSONObject storedIDsObject = jsonObject.getJSONObject("stored_id");
                    if (storedIDsObject != null) {
                        storedIds = new ArrayList<>();
                        Iterator<String> keys = storedIDsObject.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            boolean isStored = storedIDsObject.optBoolean(key);
                            if (isStored) {
                                // A key that is not an integer string, such as "a", throws
                                // NumberFormatException here.
                                storedIds.add(Integer.valueOf(key));
                            }
                        }
                    }
                }
            } catch (JSONException | NumberFormatException ignore) {
                // If "stored_id" is not an object or has a non-numeric key, the whole list becomes
                // null, while the fields parsed above keep their values.
                storedIds = null;
            }
        }
        return this;
    }

    public int getConcurrentCount() {
        return concurrentCount;
    }

    public void setConcurrentCount(int concurrentCount) {
        this.concurrentCount = concurrentCount;
    }

    public String getIdc() {
        return idc;
    }

    public void setIdc(String idc) {
        this.idc = idc;
    }

    public int getStoredOffset() {
        return storedOffset;
    }
}
