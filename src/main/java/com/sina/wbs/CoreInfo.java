/*
 * Holds the SDK settings as public fields, and instances come only from CoreInfo.Builder.build()
 * because the constructor is private. Instances flow through SdkCore.getConfig and setConfig to
 * SdkCoreImpl, which reads loadCoreType to choose the web engine. WbsManager reads isLogSwitch to
 * switch Logger on or off. The fields are public and not final, so a built instance can still be
 * changed in place, and every holder of that same object sees the change.
 */
package com.sina.wbs;

import android.os.Bundle;

/**
 * Configuration of the WBS SDK.
 */
public class CoreInfo {

    /**
     * Read by SdkCoreImpl: 1 forces resolveCoreType to return 0 and makes checkConfigUpdate set
     * core type 0; any other value lets the downloaded engine be chosen when it is present.
     */
    public int loadCoreType;
    public Bundle commonParams;
    /**
     * Read through isLogSwitch by WbsManager.applyConfig to enable or disable Logger.
     */
    public boolean logSwitch;
    public String assetConfig;
    public String fetchConfigUrl;
    public long downloadFragmentInterval;
    /**
     * Declared long here but int in the Builder, so build() widens the value when it copies it.
     */
    public long downloadStrategy;
    public int environment;
    public boolean doWarmUp;
    public boolean doDownloadBalancing;
    public boolean enableAndroidQ;
    public boolean disableDownload;
    public boolean shareApkToSD;
    public boolean downloadWithoutWifi;
    public boolean searchShareApkFromProvider;
    public boolean searchShareApkFromSD;
    public int statisticStrategy;
    public String internalStatisticUrl;
    public boolean disableInternalStatistic;

    private CoreInfo() {
    }

    public boolean isLogSwitch() {
        return logSwitch;
    }

    @Override
    public String toString() {
        // Writes each field as name:value followed by a blank line, for debug output; commonParams
        // is rendered through Bundle.toString, and a null reference prints as null.
        StringBuilder sb = new StringBuilder();
        sb.append("loadCoreType:");
        sb.append(loadCoreType);
        sb.append("\n\n");
        sb.append("commonParams:");
        sb.append(commonParams);
        sb.append("\n\n");
        sb.append("logSwitch:");
        sb.append(logSwitch);
        sb.append("\n\n");
        sb.append("assetConfig:");
        sb.append(assetConfig);
        sb.append("\n\n");
        sb.append("fetchConfigUrl:");
        sb.append(fetchConfigUrl);
        sb.append("\n\n");
        sb.append("downloadFragmentInterval:");
        sb.append(downloadFragmentInterval);
        sb.append("\n\n");
        sb.append("downloadStrategy:");
        sb.append(downloadStrategy);
        sb.append("\n\n");
        sb.append("downloadWithoutWifi:");
        sb.append(downloadWithoutWifi);
        sb.append("\n\n");
        sb.append("environment:");
        sb.append(environment);
        sb.append("\n\n");
        sb.append("doWarmUp:");
        sb.append(doWarmUp);
        sb.append("\n\n");
        sb.append("doDownloadBalancing:");
        sb.append(doDownloadBalancing);
        sb.append("\n\n");
        sb.append("enableAndroidQ:");
        sb.append(enableAndroidQ);
        sb.append("\n\n");
        sb.append("disableDownload:");
        sb.append(disableDownload);
        sb.append("\n\n");
        sb.append("shareApkToSD:");
        sb.append(shareApkToSD);
        sb.append("\n\n");
        sb.append("searchShareApkFromProvider:");
        sb.append(searchShareApkFromProvider);
        sb.append("\n\n");
        sb.append("searchShareApkFromSD:");
        sb.append(searchShareApkFromSD);
        sb.append("\n\n");
        sb.append("statisticStrategy:");
        sb.append(statisticStrategy);
        sb.append("\n\n");
        sb.append("disableInternalStatistic:");
        sb.append(disableInternalStatistic);
        sb.append("\n\n");
        sb.append("internalStatisticUrl:");
        sb.append(internalStatisticUrl);
        sb.append("\n\n");
        return sb.toString();
    }

    /**
     * Every field defaults to false, 0 or null, and build() copies them into a fresh CoreInfo on
     * each call, so two builds never share an instance, though they do share the same commonParams
     * Bundle reference.
     */
    public static class Builder {
        private boolean logSwitch = false;
        private int loadCoreType = 0;
        private Bundle commonParams;
        private String fetchConfigUrl;
        private long downloadFragmentInterval = 0;
        private int downloadStrategy = 0;
        private String assetConfig;
        private int environment = 0;
        private boolean doWarmUp = false;
        private boolean doDownloadBalancing;
        private boolean enableAndroidQ;
        private boolean disableDownload;
        private boolean shareApkToSD;
        private boolean downloadWithoutWifi;
        private boolean searchShareApkFromProvider;
        private boolean searchShareApkFromSD;
        private int statisticStrategy;
        private String internalStatisticUrl;
        private boolean disableInternalStatistic;

        /**
         * A new field must be copied here and appended in toString as well; otherwise every built
         * config keeps that field's default.
         */
        public CoreInfo build() {
            final CoreInfo info = new CoreInfo();
            info.loadCoreType = this.loadCoreType;
            info.commonParams = this.commonParams;
            info.logSwitch = this.logSwitch;
            info.assetConfig = this.assetConfig;
            info.fetchConfigUrl = this.fetchConfigUrl;
            info.downloadFragmentInterval = this.downloadFragmentInterval;
            info.downloadStrategy = this.downloadStrategy;
            info.environment = this.environment;
            info.doWarmUp = this.doWarmUp;
            info.doDownloadBalancing = this.doDownloadBalancing;
            info.enableAndroidQ = this.enableAndroidQ;
            info.disableDownload = this.disableDownload;
            info.shareApkToSD = this.shareApkToSD;
            info.searchShareApkFromProvider = this.searchShareApkFromProvider;
            info.searchShareApkFromSD = this.searchShareApkFromSD;
            info.downloadWithoutWifi = this.downloadWithoutWifi;
            info.statisticStrategy = this.statisticStrategy;
            info.disableInternalStatistic = this.disableInternalStatistic;
            info.internalStatisticUrl = this.internalStatisticUrl;
            return info;
        }
    }
}
