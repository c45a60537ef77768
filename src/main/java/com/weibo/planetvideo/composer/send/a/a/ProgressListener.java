/*
 * Callback contract through which a send job reports its progress, and its speed with remaining
 * time.
 */
package com.weibo.planetvideo.composer.send.a.a;

import com.weibo.planetvideo.composer.send.job.SendJob;

public interface ProgressListener {
    public void onProgress(SendJob uploadJob, float progress);

    public void onSpeed(SendJob uploadJob, float speed, long remainTime);

}
