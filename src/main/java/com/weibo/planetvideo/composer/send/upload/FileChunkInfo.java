/*
 * Holds the state of one chunked file upload: the local file with its display name and type, the
 * token and tag the server issued, the hosts for upload, check and merge, the chunk layout, and
 * how far the upload has got. Every member is a plain getter or setter, and only
 * setConcurrentCount does more than store its argument. The class is Serializable, so an instance
 * can be saved and restored with all its fields, and serialVersionUID must stay the same for saved
 * copies to load.
 */
package com.weibo.planetvideo.composer.send.upload;

import java.io.Serializable;

public class FileChunkInfo implements Serializable {
    private static final long serialVersionUID = 3641163332048137015L;

    /**
     * Used in place of any thread count of zero or less.
     */
    private static final int DEFAULT_CONCURRENT_COUNT = 3;

    private String uid;
    private String urlTag;
    private String filePath;
    private String displayName;
    private String fileType;
    private String fileToken;
    private String uploadHost;
    private String byPass;
    private String checkHost;
    private String mergeHost;
    /**
     * Size of each chunk in bytes; the reply classes here default it to 512000 when the server
     * sends no "length".
     */
    private int chunkSize;
    private int chunkTotalCount;
    /**
     * Nothing in this class checks this index against chunkTotalCount or keeps the two in step.
     */
    private int currentChunkIndex;
    private int concurrentCount;
    /**
     * Held as an int here, while FileChunkReader.setStoredOffset takes a long, so passing it on
     * widens it without loss.
     */
    private int storedOffset; // 已存储的字节数

    private String idc;
    private String fileMd5;

    public String getFilePath() {
        return filePath;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getFileType() {
        return fileType;
    }

    public String getFileToken() {
        return fileToken;
    }

    public int getChunkSize() {
        return chunkSize;
    }

    public int getCurrentChunkIndex() {
        return currentChunkIndex;
    }

    public String getUploadHost() {
        return uploadHost;
    }

    public String getByPass() {
        return byPass;
    }

    public String getUrlTag() {
        return urlTag;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setFileToken(String fileToken) {
        this.fileToken = fileToken;
    }

    public void setChunkSize(int chunkSize) {
        this.chunkSize = chunkSize;
    }

    public void setCurrentChunkIndex(int currentChunkIndex) {
        this.currentChunkIndex = currentChunkIndex;
    }

    public void setUploadHost(String uploadHost) {
        this.uploadHost = uploadHost;
    }

    public void setByPass(String byPass) {
        this.byPass = byPass;
    }

    /**
     * The parameter is named uploadId but is stored as urlTag.
     */
    public void setUrlTag(String uploadId) {
        this.urlTag = uploadId;
    }

    public int getChunkTotalCount() {
        return chunkTotalCount;
    }

    public void setChunkTotalCount(int chunkTotalCount) {
        this.chunkTotalCount = chunkTotalCount;
    }

    public String getCheckHost() {
        return checkHost;
    }

    public void setCheckHost(String checkHost) {
        this.checkHost = checkHost;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getConcurrentCount() {
        return concurrentCount;
    }

    public void setConcurrentCount(int concurrentCount) {
        // Examples: 0 becomes 3, -2 becomes 3 and 5 stays 5. After this setter has run the count
        // is never zero or less, but a fresh instance still reports 0.
        this.concurrentCount = concurrentCount <= 0 ? DEFAULT_CONCURRENT_COUNT : concurrentCount;
    }

    public String getMergeHost() {
        return mergeHost;
    }

    public void setMergeHost(String mergeHost) {
        this.mergeHost = mergeHost;
    }

    public String getIdc() {
        return idc;
    }

    public void setIdc(String idc) {
        this.idc = idc;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    public int getStoredOffset() {
        return storedOffset;
    }

    public void setStoredOffset(int storedOffset) {
        this.storedOffset = storedOffset;
    }
}
