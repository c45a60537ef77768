/*
 * Immutable snapshot of the downloaded engine's state and diagnostic text, produced by
 * SdkCoreImpl.getDataCache and passed to the engine's factory provider through initialize. Builder
 * collects optional values through chained setters, and build() passes them in order to the
 * private constructor; any value that is never set stays 0 or null. Getters return the stored
 * values as they are. hasYttriumApk tells whether an engine apk path was recorded, and toString
 * renders every field for debugging.
 */
package com.sina.wbs;

import android.text.TextUtils;

import com.sina.wbs.webkit.ifs.IYttriumInfo;

import java.io.File;
import java.util.List;

public class SdkInfo implements IYttriumInfo {

    /**
     * Holds SdkCoreImpl.resolveCoreType's result: 2 when a yttrium factory provider is already
     * loaded, 1 when the state dispatcher reports level 4, otherwise 0.
     */
    private final int yttriumState;
    /**
     * getDataCache sets this only when the apk directory exists, so null means no directory was
     * found or no download paths were known.
     */
    private final String yttriumApkPath;
    private final File dexDir;
    private final File soDir;
    /**
     * The lists are stored by reference, not copied, so a later change to the caller's list shows
     * through the getters.
     */
    private final List<File> dexFiles;
    private final List<File> soFiles;
    /**
     * Remote and local config text come from the ConfigProvider's backup and current VersionInfo
     * respectively, rendered with toString.
     */
    private final String remoteConfigInfo;
    private final String localConfigInfo;
    private final String userInfo;
    private final String downloadBalancingInfo;
    private final String apkSourceInfo;
    private final String statisticSamplingInfo;

    /**
     * Private, so instances come only from Builder.build().
     */
    private SdkInfo(int yttriumState, String yttriumApkPath, File dexDir, File soDir,
                    List<File> dexFiles, List<File> soFiles, String remoteConfigInfo,
                    String localConfigInfo, String userInfo, String downloadBalancingInfo,
                    String apkSourceInfo, String statisticSamplingInfo) {
        this.yttriumState = yttriumState;
        this.yttriumApkPath = yttriumApkPath;
        this.dexDir = dexDir;
        this.soDir = soDir;
        this.dexFiles = dexFiles;
        this.soFiles = soFiles;
        this.remoteConfigInfo = remoteConfigInfo;
        this.localConfigInfo = localConfigInfo;
        this.userInfo = userInfo;
        this.downloadBalancingInfo = downloadBalancingInfo;
        this.apkSourceInfo = apkSourceInfo;
        this.statisticSamplingInfo = statisticSamplingInfo;
    }

    @Override
    public String getYttriumApkPath() {
        return yttriumApkPath;
    }

    @Override
    public String getRemoteConfigInfo() {
        return remoteConfigInfo;
    }

    @Override
    public String getLocalConfigInfo() {
        return localConfigInfo;
    }

    @Override
    public String getUserInfo() {
        return userInfo;
    }

    @Override
    public String getDownloadBalancingInfo() {
        return downloadBalancingInfo;
    }

    @Override
    public String getApkSourceInfo() {
        return apkSourceInfo;
    }

    @Override
    public File getDexDir() {
        return dexDir;
    }

    @Override
    public File getSoDir() {
        return soDir;
    }

    @Override
    public List<File> getDexFiles() {
        return dexFiles;
    }

    @Override
    public List<File> getSoFiles() {
        return soFiles;
    }

    @Override
    public int getYttriumState() {
        return yttriumState;
    }

    public boolean hasYttriumApk() {
        // True only for a non-null, non-empty path; SdkCoreImpl.updateYttriumConfig initializes
        // the provider only when this holds.
        return !TextUtils.isEmpty(yttriumApkPath);
    }

    @Override
    public String toString() {

        // Scalar and file fields print as name:value, the text fields put a line break between
        // label and value, and a null value prints as null.
        StringBuilder sb = new StringBuilder();
        sb.append("yttriumState:");
        sb.append(yttriumState);
        sb.append("\n\n");
        sb.append("yttriumApkPath:");
        sb.append(yttriumApkPath);
        sb.append("\n\n");
        sb.append("dexDir:");
        sb.append(dexDir);
        sb.append("\n\n");
        sb.append("soDir:");
        sb.append(soDir);
        sb.append("\n\n");
        sb.append("dexFiles:");
        sb.append(dexFiles);
        sb.append("\n\n");
        sb.append("soFiles:");
        sb.append(soFiles);
        sb.append("\n\n");
        sb.append("remoteConfigInfo:");
        sb.append("\n");
        sb.append(remoteConfigInfo);
        sb.append("\n\n");
        sb.append("localConfigInfo:");
        sb.append("\n");
        sb.append(localConfigInfo);
        sb.append("\n\n");
        sb.append("userInfo:");
        sb.append("\n");
        sb.append(userInfo);
        sb.append("\n\n");
        sb.append("downloadBalancingInfo:");
        sb.append("\n");
        sb.append(downloadBalancingInfo);
        sb.append("\n\n");
        sb.append("apkSourceInfo:");
        sb.append("\n");
        sb.append(apkSourceInfo);
        sb.append("\n\n");
        sb.append("statisticSamplingInfo:");
        sb.append("\n");
        sb.append(statisticSamplingInfo);
        sb.append("\n\n");
        return sb.toString();
    }

    /**
     * Each setter stores its argument and returns this for chaining; calling a setter twice keeps
     * the last value.
     */
    public static class Builder {
        private int yttriumState;
        private String yttriumApkPath;
        private File dexDir;
        private File soDir;
        private List<File> dexFiles;
        private List<File> soFiles;
        private String remoteConfigInfo;
        private String localConfigInfo;
        private String userInfo;
        private String downloadBalancingInfo;
        private String apkSourceInfo;
        private String statisticSamplingInfo;

        public Builder yttriumState(int yttriumState) {
            this.yttriumState = yttriumState;
            return this;
        }

        public Builder yttriumApkPath(String yttriumApkPath) {
            this.yttriumApkPath = yttriumApkPath;
            return this;
        }

        public Builder dexDir(File dexDir) {
            this.dexDir = dexDir;
            return this;
        }

        public Builder soDir(File soDir) {
            this.soDir = soDir;
            return this;
        }

        public Builder dexFiles(List<File> dexFiles) {
            this.dexFiles = dexFiles;
            return this;
        }

        public Builder soFiles(List<File> soFiles) {
            this.soFiles = soFiles;
            return this;
        }

        public Builder remoteConfigInfo(String remoteConfigInfo) {
            this.remoteConfigInfo = remoteConfigInfo;
            return this;
        }

        public Builder localConfigInfo(String localConfigInfo) {
            this.localConfigInfo = localConfigInfo;
            return this;
        }

        public Builder userInfo(String userInfo) {
            this.userInfo = userInfo;
            return this;
        }

        public Builder downloadBalancingInfo(String downloadBalancingInfo) {
            this.downloadBalancingInfo = downloadBalancingInfo;
            return this;
        }

        public Builder apkSourceInfo(String apkSourceInfo) {
            this.apkSourceInfo = apkSourceInfo;
            return this;
        }

        public Builder statisticSamplingInfo(String statisticSamplingInfo) {
            this.statisticSamplingInfo = statisticSamplingInfo;
            return this;
        }

        public SdkInfo build() {
            // Arguments are matched by position: seven are String, two File and two List, so
            // reordering them here or in the constructor still compiles but silently swaps values.
            return new SdkInfo(yttriumState, yttriumApkPath, dexDir, soDir, dexFiles,
                    soFiles, remoteConfigInfo, localConfigInfo, userInfo, downloadBalancingInfo,
                    apkSourceInfo, statisticSamplingInfo);
        }
    }
}
