/*
 * Keeps one ABEngineImpl per user id for the life of the process, built lazily on first request
 * and reused afterwards. Each engine gets the context given to init, or the AppHelper context if
 * init has not run.
 */
package com.weibo.planetvideo.framework.abtest;

import android.content.Context;
import android.text.TextUtils;

import com.weibo.planetvideo.framework.utils.AppHelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ABEngineManager {

    private static Map<String, ABEngine> engines = new ConcurrentHashMap<>();
    private static volatile Context appContext = null;

    public static synchronized void init(Context context) {
        // Only the first context is kept; later init calls are ignored.
        if (appContext != null) {
            return;
        }
        appContext = context;
    }

    public static ABEngine getEngine(String uid) {
        // A null or empty uid yields null, so callers must check the result.
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        ABEngine engine = engines.get(uid);
        if (engine == null) {
            // The second lookup under the lock stops two threads from each building an engine for
            // the same uid.
            synchronized (engines) {
                engine = engines.get(uid);
                if (engine == null) {
                    engine = new ABEngineImpl(uid, appContext == null ? AppHelper.getAppContext() : appContext);
                    engines.put(uid, engine);
                }
            }
        }
        return engine;
    }
}
