package com.sina.weibo.core.download;

/**
 * Where a config entry is downloaded from and where it is saved.
 */
public class DownloadInfo {
    private final String url;
    private final String saveDir;
    private final String fileName;

    public DownloadInfo(String url, String saveDir, String fileName) {
        this.url = url;
        this.saveDir = saveDir;
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public String getSaveDir() {
        return saveDir;
    }

    public String getFileName() {
        return fileName;
    }
}
