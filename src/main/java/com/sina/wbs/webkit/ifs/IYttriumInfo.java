package com.sina.wbs.webkit.ifs;

import java.io.File;
import java.util.List;

/**
 * What the SDK knows of the downloaded engine, handed to the engine when it starts.
 */
public interface IYttriumInfo {
    String getYttriumApkPath();

    String getRemoteConfigInfo();

    String getLocalConfigInfo();

    String getUserInfo();

    String getDownloadBalancingInfo();

    String getApkSourceInfo();

    File getDexDir();

    File getSoDir();

    List<File> getDexFiles();

    List<File> getSoFiles();

    int getYttriumState();
}
