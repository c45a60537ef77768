package com.sina.weibo.uploadkit.upload.configurator;

import com.sina.weibo.uploadkit.upload.UploadClient;
import com.sina.weibo.uploadkit.upload.UploadParam;
import com.sina.weibo.uploadkit.upload.log.UploadLog;
import com.sina.weibo.uploadkit.upload.utils.concurrent.Cancelable;

/**
 * Asks the server how to send a file and makes the processor and uploader for it.
 */
public interface ConfigFetcher extends Cancelable {
    void setOnConfigFetchListener(OnConfigFetchListener listener);

    void start();

    interface Factory {
        ConfigFetcher create(UploadClient client, ConfigSaver configSaver, UploadParam param, UploadLog log);
    }
}
