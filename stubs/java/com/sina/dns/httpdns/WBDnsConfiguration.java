// Stand-in for the Weibo HTTP DNS SDK's WBDnsConfiguration (com.sina.dns.httpdns), which no registry
// serves: the options WBDns.init takes.
package com.sina.dns.httpdns;

import android.content.Context;

public class WBDnsConfiguration {

    public interface LibraryLoader {
        void loadLibrary(String libraryName);
    }

    public final Context context;
    public final boolean ipv6;
    public final boolean localStore;
    public final boolean connectTimeout;
    public final boolean autoClearCache;
    public final boolean detectIpv6;
    public final boolean multiHostPreload;
    public final boolean autoTriggerMultiHostUpdate;
    public final boolean localDnsDisabledForNetworkRequest;
    public final boolean localDnsAsynchronousLookup;
    public final LibraryLoader libraryLoader;

    private WBDnsConfiguration(Builder b) {
        context = b.context;
        ipv6 = b.ipv6;
        localStore = b.localStore;
        connectTimeout = b.connectTimeout;
        autoClearCache = b.autoClearCache;
        detectIpv6 = b.detectIpv6;
        multiHostPreload = b.multiHostPreload;
        autoTriggerMultiHostUpdate = b.autoTriggerMultiHostUpdate;
        localDnsDisabledForNetworkRequest = b.localDnsDisabledForNetworkRequest;
        localDnsAsynchronousLookup = b.localDnsAsynchronousLookup;
        libraryLoader = b.libraryLoader;
    }

    public static class Builder {
        private final Context context;
        private boolean ipv6;
        private boolean localStore;
        private boolean connectTimeout;
        private boolean autoClearCache;
        private boolean detectIpv6;
        private boolean multiHostPreload;
        private boolean autoTriggerMultiHostUpdate;
        private boolean localDnsDisabledForNetworkRequest;
        private boolean localDnsAsynchronousLookup;
        private LibraryLoader libraryLoader;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder enableIPV6(boolean enable) {
            ipv6 = enable;
            return this;
        }

        public Builder enableLocalStore(boolean enable) {
            localStore = enable;
            return this;
        }

        public Builder enableConnectTimout(boolean enable) {
            connectTimeout = enable;
            return this;
        }

        public Builder enableAutoClearCache(boolean enable) {
            autoClearCache = enable;
            return this;
        }

        public Builder enableDetectIPV6(boolean enable) {
            detectIpv6 = enable;
            return this;
        }

        public Builder enableMultiHostPreload(boolean enable) {
            multiHostPreload = enable;
            return this;
        }

        public Builder enableAutoTriggerMultiHostUpdate(boolean enable) {
            autoTriggerMultiHostUpdate = enable;
            return this;
        }

        public Builder disableLocalDnsForNetworkRequest(boolean disable) {
            localDnsDisabledForNetworkRequest = disable;
            return this;
        }

        public Builder enableLocalDnsAsynchronousLookup(boolean enable) {
            localDnsAsynchronousLookup = enable;
            return this;
        }

        public Builder setLibraryLoader(LibraryLoader loader) {
            libraryLoader = loader;
            return this;
        }

        public WBDnsConfiguration build() {
            return new WBDnsConfiguration(this);
        }
    }
}
