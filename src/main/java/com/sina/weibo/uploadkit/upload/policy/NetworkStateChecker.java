/*
 * Blocks the calling thread until NetUtils reports a connection for the Uploadkit context,
 * checking once a second and logging each wait. cancel() may be called from another thread, and
 * the volatile flag lets the loop see it and return quietly. A timeout or an interrupt ends
 * check() with an exception thrown unchecked.
 */
package com.sina.weibo.uploadkit.upload.policy;

import com.sina.weibo.uploadkit.Uploadkit;
import com.sina.weibo.uploadkit.upload.utils.L;
import com.sina.weibo.uploadkit.upload.utils.NetUtils;

import java.util.concurrent.TimeoutException;

public class NetworkStateChecker {
    private volatile boolean isCanceled;

    public void check() {
        try {
            int waitTime = 0;
            int waitCount = 0;
            while (!NetUtils.isNetConnected(Uploadkit.context())) {
                if (isCancelled()) {
                    return;
                }

                // The count is tested before it is incremented, so the TimeoutException comes on
                // the pass after the 3601st one-second sleep, about an hour. Cancellation is only
                // seen while the network is still disconnected.
                if (waitCount > 60 * 60) {//1小时
                    throw new TimeoutException("Network is not connected. waitDuration = " + waitTime);
                }

                waitCount++;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    throw e;
                }
                waitTime += 1000;
                L.d(this, "check", "CheckNetworkStatePolicy", " waitDuration = " + waitTime + " waitCount = " + waitCount);
            }
            if (waitCount > 0) {
                L.d(this, "check", "CheckNetworkStatePolicy", "Network is connected! waitDuration = " + waitTime + " waitCount = " + waitCount);
            }
        } catch (Throwable t) {
            // sneakyThrow lets the TimeoutException or InterruptedException leave check() without
            // a throws clause.
            throw sneakyThrow(t);
        }
    }

    public void cancel() {
        isCanceled = true;
    }

    public boolean isCancelled() {
        return isCanceled;
    }

    // Rethrows checked exceptions without declaring them on check()
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
