/*
 * Call init first: store before init writes nothing, and init also drops the session token. Each
 * line takes uid, aid and ext from the ExtInfoProvider when one is set, else the fixed uid and aid
 * with a null ext. Files are named like default_yyyyMMdd.log, and JSON or write failures go to the
 * self-log recorder instead of the caller.
 */
package com.sina.weibo.wlog;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Stand-in for the WLog SDK (com.sina.weibo.wlog, no public artifact), which stores log lines and
 * uploads them later. Here each stored line is appended as one JSON object to a file of the day
 * under the configured log directory: default.log or realtime.log by upload mode. Nothing is
 * uploaded.
 */
public class WLog {
    private static final String SDK_VERSION = "stand-in-1";
    private static final WLog INSTANCE = new WLog();

    private WLogConfiguration configuration;
    private String token;

    public static WLog getInstance() {
        return INSTANCE;
    }

    public synchronized void init(WLogConfiguration configuration) {
        if (configuration == null || TextUtils.isEmpty(configuration.logDir)) {
            throw new IllegalArgumentException("configuration needs a log dir");
        }
        this.configuration = configuration;
        new File(configuration.logDir).mkdirs();
        token = null;
        selfLog(WLogConfiguration.SDKSelfLogType.INIT, "init, dir " + configuration.logDir);
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }

    /** The session token of this process; refresh makes a new one. */
    public synchronized String getToken(boolean refresh) {
        if (token == null || refresh) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        return token;
    }

    public synchronized void store(UploadMode mode, String type, String message, String content) {
        if (configuration == null) {
            return;
        }
        JSONObject line = new JSONObject();
        try {
            line.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
            line.put("app_key", configuration.appKey);
            line.put("app_version", configuration.appVersion);
            WLogConfiguration.ExtInfoProvider provider = configuration.extInfoProvider;
            line.put("uid", provider != null ? provider.onGetLatestUid() : configuration.uid);
            line.put("aid", provider != null ? provider.onGetLatestAid() : configuration.aid);
            line.put("ext", provider != null ? provider.onGetLatestExtInfo() : null);
            line.put("type", type);
            line.put("message", message);
            line.put("content", content);
        } catch (JSONException e) {
            selfLog(WLogConfiguration.SDKSelfLogType.STORE, e.toString());
            return;
        }
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        String name = (mode == UploadMode.REAL_TIME ? "realtime" : "default") + "_" + day + ".log";
        File file = new File(configuration.logDir, name);
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
            writer.write(line.toString());
            writer.write('\n');
        } catch (IOException e) {
            selfLog(WLogConfiguration.SDKSelfLogType.STORE, e.toString());
        }
    }

    private void selfLog(WLogConfiguration.SDKSelfLogType type, String content) {
        if (configuration != null && configuration.selfLogRecorder != null) {
            configuration.selfLogRecorder.onRecordSDKSelfLog(type, SDK_VERSION, content);
        }
    }
}
