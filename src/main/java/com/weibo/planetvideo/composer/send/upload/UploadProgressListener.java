/*
 * ChunkedFileUploader reports onProgress as a fraction from 0 to 1.0; onProgressSpeed carries the
 * remaining seconds and bytes per second.
 */
package com.weibo.planetvideo.composer.send.upload;

public interface UploadProgressListener {
    public void onProgress(float progress);
    public void onProgressSpeed(float remainTimeInSecond, long speedInBytePerSecond);
}
