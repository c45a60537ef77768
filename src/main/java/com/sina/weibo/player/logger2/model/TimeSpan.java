/*
 * Reports (endTime - startTime) / 1000000 truncated, e.g. 2000000 to 7500000 gives 5, or 0 when
 * startTime is unset or endTime is not later; started is not consulted.
 */
package com.sina.weibo.player.logger2.model;

public class TimeSpan {
    public long startTime;
    public boolean started;
    public long endTime;

    public long getDuration() {
        if (startTime <= 0) {
            return 0;
        }

        if (endTime > startTime) {
            return (endTime - startTime) / (1000_000);
        }

        return 0;
    }
}
