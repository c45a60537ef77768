/*
 * Keeps the one current AppSession in a static field. onForeground always replaces it with a new
 * session, onBackground stamps the end time on it, and isValidSession checks that a session's
 * times form a proper interval.
 */
package com.weibo.planetvideo.framework.statistics;

import com.weibo.planetvideo.framework.utils.LogUtils;

public class AppSessionManager {

    private static AppSession current;

    public static AppSession getCurrent() {
        return current;
    }

    public static void onForeground(long foregroundTimestamp) {
        if (current != null) {
            // Warns when the outgoing session was never backgrounded, meaning its background time
            // is 0 or not after its foreground time; the old session is dropped either way.
            if(current.getBackgroundTime() <= 0
                    || current.getBackgroundTime() <= current.getForegroundTime()){
                LogUtils.warn("AppSessionManager","Warning!Last session has no background timestamp.");
            }
        }
        current = new AppSession();
        current.setForegroundTime(foregroundTimestamp);
        LogUtils.debug("AppSessionManager","Current session :" + current.getSessionId() + " foregroundTimestamp :" + foregroundTimestamp);
    }

    public static void onBackground(long backgroundTimestamp) {
        if(current == null){
            LogUtils.error("AppSessionManager","Error background timestamp ,current no foreground timestamp.");
        }else {
            current.setBackgroundTime(backgroundTimestamp);
            LogUtils.debug("AppSessionManager", "Current session :" + current.getSessionId() + " backgroundTimestamp :" + backgroundTimestamp);
        }
    }

    public static boolean isValidSession(AppSession session){
        // Example: foreground 1000 with background 5000 is valid; background equal to foreground,
        // or either time 0, is not.
        return session != null &&
                session.getForegroundTime() > 0 &&
                session.getBackgroundTime() > 0 &&
                session.getBackgroundTime() > session.getForegroundTime();
    }

}
