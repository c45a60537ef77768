/*
 * Serializable holder of timing figures for asynchronous task runs: thread-pool start, task
 * execute, total resume, maximum, minimum and total execute times. Unset values hold sentinels:
 * Long.MAX_VALUE for the start and the minimum, and -1 for the rest. equals and hashCode use the
 * same four fields and leave out threadPoolStartTime and totalExecuteTime, and toString prints
 * those four.
 */
package com.weibo.planetvideo.framework.common.exttask;

import java.io.Serializable;

public class AsyncTaskDataRecord implements Serializable {
    /**
     * A fixed id lets serialized records stay readable after compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;
    private long threadPoolStartTime = Long.MAX_VALUE;
    private long taskExecuteTime = -1;
    private long totalResumeTime = -1;
    private long maxExecuteTime = -1;
    /**
     * Starting at Long.MAX_VALUE means any real time compares smaller, so a running minimum can
     * simply take the lesser value.
     */
    private long minExecuteTime = Long.MAX_VALUE;
    private long totalExecuteTime = -1;

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // The classes must match exactly, so an instance of a subclass is never equal to a plain
        // instance of this class.
        if (AsyncTaskDataRecord.class != obj.getClass())
            return false;
        AsyncTaskDataRecord other = (AsyncTaskDataRecord) obj;
        if (taskExecuteTime != other.taskExecuteTime)
            return false;
        if (totalResumeTime != other.totalResumeTime)
            return false;
        if (maxExecuteTime != other.maxExecuteTime)
            return false;
        return minExecuteTime == other.minExecuteTime;
    }

    public long getMaxExecuteTime() {
        return maxExecuteTime;
    }

    public long getMinExecuteTime() {
        return minExecuteTime;
    }

    public long getTaskExecuteTime() {
        return taskExecuteTime;
    }

    public long getThreadPoolStartTime() {
        return threadPoolStartTime;
    }

    public long getTotalExecuteTime() {
        return totalExecuteTime;
    }

    public long getTotalResumeTime() {
        return totalResumeTime;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Casting a long to int keeps its low 32 bits; for a fresh record, the three -1s and (int)
        // Long.MAX_VALUE, which is also -1, give 30, then 929, then 28798, then 892737.
        result = prime * result + (int) taskExecuteTime;
        result = prime * result + (int) totalResumeTime;
        result = prime * result + (int) maxExecuteTime;
        result = prime * result + (int) minExecuteTime;
        return result;
    }

    public void setMaxExecuteTime(long maxExecuteTime) {
        this.maxExecuteTime = maxExecuteTime;
    }

    public void setMinExecuteTime(long minExecuteTime) {
        this.minExecuteTime = minExecuteTime;
    }

    /**
     * The parameter named maxThreadNum is stored into taskExecuteTime.
     */
    public void setTaskExecuteTime(long maxThreadNum) {
        this.taskExecuteTime = maxThreadNum;
    }

    public void setThreadPoolStartTime(long threadPoolStartTime) {
        this.threadPoolStartTime = threadPoolStartTime;
    }

    public void setTotalExecuteTime(long totalExecuteTime) {
        this.totalExecuteTime = totalExecuteTime;
    }

    public void setTotalResumeTime(long totalResumeTime) {
        this.totalResumeTime = totalResumeTime;
    }

    @Override
    public String toString() {
        // The label MaxThreadNum carries taskExecuteTime, and TotalExecuteTime carries
        // totalResumeTime; minExecuteTime is printed without an ms suffix.
        return "AsynTaskRecord Information [MaxThreadNum=" + this.taskExecuteTime + "ms"
                + ", TotalExecuteTime=" + this.totalResumeTime + "ms" + ", MaxExecuteTime="
                + this.maxExecuteTime + "ms" + ", MinExecuteTime=" + this.minExecuteTime + "]";
    }
}
