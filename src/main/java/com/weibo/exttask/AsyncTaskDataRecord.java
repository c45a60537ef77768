/*
 * Holds timing statistics for asynchronous tasks through plain getters and setters, and can be
 * serialized. The fields start at sentinel values: Long.MAX_VALUE for the start time and the
 * minimum, so any real timestamp or duration is smaller, and -1 for the others, which marks them
 * as unset.
 */
package com.weibo.exttask;

import java.io.Serializable;

/**
 * 统计数据
 */
public class AsyncTaskDataRecord implements Serializable {
	private static final long serialVersionUID = 1L;

	private long threadPoolStartTime = Long.MAX_VALUE;
	private long taskExecuteTime = -1;
	private long totalResumeTime = -1;
	private long maxExecuteTime = -1;
	private long minExecuteTime = Long.MAX_VALUE;
	private long totalExecuteTime = -1L;

	public long getThreadPoolStartTime() {
		return threadPoolStartTime;
	}

	public void setThreadPoolStartTime(long threadPoolStartTime) {
		this.threadPoolStartTime = threadPoolStartTime;
	}

	public long getTaskExecuteTime() {
		return taskExecuteTime;
	}

	public void setTaskExecuteTime(long taskExecuteTime) {
		this.taskExecuteTime = taskExecuteTime;
	}

	public long getTotalResumeTime() {
		return totalResumeTime;
	}

	public void setTotalResumeTime(long totalResumeTime) {
		this.totalResumeTime = totalResumeTime;
	}

	public long getMaxExecuteTime() {
		return maxExecuteTime;
	}

	public void setMaxExecuteTime(long maxExecuteTime) {
		this.maxExecuteTime = maxExecuteTime;
	}

	public long getMinExecuteTime() {
		return minExecuteTime;
	}

	public void setMinExecuteTime(long minExecuteTime) {
		this.minExecuteTime = minExecuteTime;
	}

	public long getTotalExecuteTime() {
		return totalExecuteTime;
	}

	public void setTotalExecuteTime(long totalExecuteTime) {
		this.totalExecuteTime = totalExecuteTime;
	}

	/**
	 * Compares only the task execute, total resume, max and min times; threadPoolStartTime and
	 * totalExecuteTime are ignored, so records that differ only in those fields are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		AsyncTaskDataRecord other = (AsyncTaskDataRecord) obj;
		if (taskExecuteTime != other.taskExecuteTime) {
			return false;
		}
		if (totalResumeTime != other.totalResumeTime) {
			return false;
		}
		if (maxExecuteTime != other.maxExecuteTime) {
			return false;
		}
		if (minExecuteTime != other.minExecuteTime) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// Hashes the same four fields that equals compares, which keeps the two consistent; each
		// long is cast to int and keeps only its low 32 bits, so e.g. 4294967297 hashes like 1.
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (taskExecuteTime);
		result = prime * result + (int) (totalResumeTime);
		result = prime * result + (int) (maxExecuteTime);
		result = prime * result + (int) (minExecuteTime);
		return result;
	}

	@Override
	public String toString() {
		// Prints taskExecuteTime, totalResumeTime, maxExecuteTime and minExecuteTime in that order
		// under the labels shown, and leaves out the other two fields.
		return "AsynTaskRecord Information [MaxThreadNum=" + taskExecuteTime + "ms" + ", TotalExecuteTime="
				+ totalResumeTime + "ms" + ", MaxExecuteTime=" + maxExecuteTime + "ms" + ", MinExecuteTime="
				+ minExecuteTime + "]";
	}

}
