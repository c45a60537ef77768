/*
 * Callbacks from a ConfigFetcher. WBUpConfigFetcherOld calls onUploaderCreated before
 * onProcessorCreated, and it drops the listener after a failure or cancel.
 */
package com.sina.weibo.uploadkit.upload.configurator;

import com.sina.weibo.uploadkit.upload.processor.Processor;
import com.sina.weibo.uploadkit.upload.uploader.Uploader;

public interface OnConfigFetchListener {
    void onFetchConfigStarted();

    void onFetchConfigProgressChanged(float progress);

    void onUploaderCreated(Uploader uploader);

    void onProcessorCreated(Processor processor);

    void onFetchConfigFailed(Exception e);

    void onFetchConfigCanceled(String reason);
}
