/*
 * One foreground stint of the app: a random UUID id fixed at construction, plus foreground and
 * background timestamps that are both 0 until set.
 */
package com.weibo.planetvideo.framework.statistics;

import java.util.UUID;

public class AppSession {
    private String sessionId;
    /**
     * Zero means not yet recorded, and AppSessionManager.isValidSession treats zero as invalid.
     */
    private long foregroundTime;
    private long backgroundTime;

    public AppSession() {
        sessionId = UUID.randomUUID().toString();
    }


    public String getSessionId() {
        return sessionId;
    }

    public long getForegroundTime() {
        return foregroundTime;
    }

    public void setForegroundTime(long foregroundTime) {
        this.foregroundTime = foregroundTime;
    }

    public long getBackgroundTime() {
        return backgroundTime;
    }

    public void setBackgroundTime(long backgroundTime) {
        this.backgroundTime = backgroundTime;
    }

    @Override
    public String toString() {
        return "sessionId:(" + sessionId + ")"
                + ",foregroundTime:(" + foregroundTime + ")"
                + ",backgroundTime:(" + backgroundTime + ")";
    }
}
