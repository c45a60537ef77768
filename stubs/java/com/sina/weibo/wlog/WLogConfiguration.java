/*
 * A Builder gathers the values, and build copies them into final fields that only code in this
 * package, such as WLog, can read. Nothing is checked at build time, so a missing log directory
 * only fails later, in WLog.init.
 */
package com.sina.weibo.wlog;

import android.content.Context;

/**
 * Stand-in for the WLog SDK's configuration (com.sina.weibo.wlog, no public artifact): who logs,
 * where the log files go, and where the latest uid, aid and sid come from.
 */
public class WLogConfiguration {

    public enum SDKSelfLogType {
        INIT,
        STORE
    }

    /** Asked for the latest values each time a line is written. */
    public static abstract class ExtInfoProvider {
        public abstract String onGetLatestUid();

        public abstract String onGetLatestAid();

        public abstract String onGetLatestSid();

        public abstract void onNotifySidInvalid();

        public String onGetLatestExtInfo() {
            return null;
        }
    }

    /** Receives the SDK's own log lines. */
    public interface SDKSelfLogRecoder {
        void onRecordSDKSelfLog(SDKSelfLogType type, String sdkVersion, String content);
    }

    final Context context;
    final String appKey;
    final String appVersion;
    final String pubkey;
    final String uid;
    final String aid;
    final String sid;
    final String logDir;
    final ExtInfoProvider extInfoProvider;
    final SDKSelfLogRecoder selfLogRecorder;

    private WLogConfiguration(Builder b) {
        context = b.context;
        appKey = b.appKey;
        appVersion = b.appVersion;
        pubkey = b.pubkey;
        uid = b.uid;
        aid = b.aid;
        sid = b.sid;
        logDir = b.logDir;
        extInfoProvider = b.extInfoProvider;
        selfLogRecorder = b.selfLogRecorder;
    }

    public static class Builder {
        private final Context context;
        private String appKey;
        private String appVersion;
        private String pubkey;
        private String uid;
        private String aid;
        private String sid;
        private String logDir;
        private ExtInfoProvider extInfoProvider;
        private SDKSelfLogRecoder selfLogRecorder;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder appKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder appVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public Builder pubkey(String pubkey) {
            this.pubkey = pubkey;
            return this;
        }

        public Builder uid(String uid) {
            this.uid = uid;
            return this;
        }

        public Builder aid(String aid) {
            this.aid = aid;
            return this;
        }

        public Builder sid(String sid) {
            this.sid = sid;
            return this;
        }

        public Builder logDir(String logDir) {
            this.logDir = logDir;
            return this;
        }

        public Builder setExtInfoProvider(ExtInfoProvider provider) {
            this.extInfoProvider = provider;
            return this;
        }

        public Builder setSDKSelfLogRecorder(SDKSelfLogRecoder recorder) {
            this.selfLogRecorder = recorder;
            return this;
        }

        public WLogConfiguration build() {
            return new WLogConfiguration(this);
        }
    }
}
