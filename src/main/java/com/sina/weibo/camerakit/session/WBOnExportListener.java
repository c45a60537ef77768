/*
 * Hears an export start, its progress, and whether it finished with an output path, failed or was
 * cancelled.
 */
package com.sina.weibo.camerakit.session;

public interface WBOnExportListener {
    void onExportStart();

    /**
     * From 0 to 100.
     */
    void onExportProgress(int progress);

    void onExportFailed(Exception e);

    void onExportFinished(String outPath);

    void onExportCancel();
}
