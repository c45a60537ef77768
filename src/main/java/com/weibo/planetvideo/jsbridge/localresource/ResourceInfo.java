/*
 * Holds the MIME type, text encoding and file path that LocalResourceManager uses to build a web
 * response for one registered resource.
 */
package com.weibo.planetvideo.jsbridge.localresource;

public class ResourceInfo {
    private String mimeType;
    private String encoding;
    private String path;
    private long loadedAt = 0;

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
