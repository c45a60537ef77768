/*
 * Adds start and finish notices to the progress callbacks of a send job; the finish notice carries
 * the publish result.
 */
package com.weibo.planetvideo.composer.send.a.a;

import com.weibo.planetvideo.composer.send.job.SendJob;
import com.weibo.planetvideo.composer.send.model.PublishResult;

public interface PublishListener extends ProgressListener {
    public void onPublishStart(SendJob uploadJob);

    public void onPublishFinish(SendJob uploadJob, PublishResult publishResult);
}
