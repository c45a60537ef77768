/*
 * Defaults are parsed lazily: setDefaults only records the resource id and marks them unread, and
 * the next getConfigValue parses them, finding the application by reflection through
 * ActivityThread.currentApplication. Without an application or id, or on a parse error, the map
 * stays empty and unread, so each later lookup retries.
 */
package com.umeng.cconfig;

import android.app.Application;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.cconfig.listener.OnConfigStatusChangedListener;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Umeng's remote config (not served on Maven Central). Values come from the defaults
 * XML (defaultsMap / entry / key, value), read from the running application's resources when first
 * asked for. There is no remote side on this host, so no fetched values ever arrive and
 * activating keeps the defaults.
 */
public class UMRemoteConfig {
    private static final UMRemoteConfig INSTANCE = new UMRemoteConfig();

    private final Map<String, String> defaults = new HashMap<>();
    private int defaultsResId;
    private boolean defaultsRead;
    private RemoteConfigSettings settings;
    private OnConfigStatusChangedListener listener;

    public static UMRemoteConfig getInstance() {
        return INSTANCE;
    }

    public synchronized void setConfigSettings(RemoteConfigSettings settings) {
        this.settings = settings;
    }

    public synchronized void setDefaults(int xmlResId) {
        defaultsResId = xmlResId;
        defaultsRead = false;
    }

    public void setOnNewConfigfecthed(OnConfigStatusChangedListener listener) {
        this.listener = listener;
    }

    public void activeFetchConfig() {
        if (listener != null) {
            listener.onActiveComplete();
        }
    }

    public synchronized String getConfigValue(String key) {
        if (!defaultsRead) {
            readDefaults();
        }
        return defaults.get(key);
    }

    private void readDefaults() {
        defaults.clear();
        try {
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (app == null || defaultsResId == 0) {
                return;
            }
            XmlResourceParser parser = app.getResources().getXml(defaultsResId);
            String tag = null;
            String key = null;
            String value = "";
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("entry".equals(tag)) {
                        key = null;
                        value = "";
                    }
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) {
                        key = parser.getText().trim();
                    } else if ("value".equals(tag)) {
                        value = parser.getText();
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && !TextUtils.isEmpty(key)) {
                        defaults.put(key, value);
                    }
                    tag = null;
                }
            }
            parser.close();
            defaultsRead = true;
        } catch (Exception e) {
            Log.w("UMRemoteConfig", "defaults not read: " + e);
        }
    }
}
