/*
 * Holds the file id and short URL from the final chunk's response; both stay null until set.
 */
package com.weibo.planetvideo.composer.send.upload;

/**
 * 分块上传完成后的结果
 */
public class UploadOutcome {
    private String fid;
    private String shortUrl;

    public String getShortUrl() {
        return shortUrl;
    }

    public void setShortUrl(String shortUrl) {
        this.shortUrl = shortUrl;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }
}
