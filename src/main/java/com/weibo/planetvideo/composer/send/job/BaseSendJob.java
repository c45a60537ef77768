/*
 * Base for a publish job: holds a statistics context and a job id, and leaves building operations
 * to subclasses.
 */
package com.weibo.planetvideo.composer.send.job;

import com.weibo.planetvideo.framework.base.StatisticsContext;

public abstract class BaseSendJob {
    /**
     * Public and mutable; SendJob.initJob overwrites it with the draft's id.
     */
    public String jobId;
    protected StatisticsContext context;

    public BaseSendJob(StatisticsContext context, String id) {
        this.context = context;
        jobId = id;
    }

    public String getJobId() {
        return jobId;
    }

    protected abstract void createOperation();

}
