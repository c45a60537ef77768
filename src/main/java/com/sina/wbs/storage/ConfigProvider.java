/*
 * Supplies primary and backup VersionInfo plus the configuration's key.
 */
package com.sina.wbs.storage;

import com.sina.wbs.download.config.VersionInfo;

public interface ConfigProvider {
    VersionInfo getConfigInfo();

    VersionInfo getConfigInfoBackup();

    String getConfigKey();
}
