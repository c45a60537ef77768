/*
 * Contract for stoppable work: a cancel carrying flags and a reason, plus a canceled query.
 */
package com.sina.weibo.uploadkit.upload.utils.concurrent;

public interface Cancelable {
    void cancel(boolean notify, boolean mayInterruptIfRunning, String reason);

    boolean isCanceled();
}
