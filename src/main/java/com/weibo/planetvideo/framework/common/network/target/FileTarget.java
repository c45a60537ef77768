/*
 * Streams a response body into a local file at the path from getFilePath, starting at the offset
 * from getSeekStart, and returns that File. transResponse creates missing parent directories and
 * reports the body length once through totalSize. It then copies 2 KB chunks and reports progress
 * after each one, both as a percentage (only when the length is positive) and as byte counts.
 * Subclasses supply the path and override only the hooks they need. Every hook runs on the thread
 * that calls transResponse.
 */
package com.weibo.planetvideo.framework.common.network.target;

import android.text.TextUtils;

import com.weibo.planetvideo.framework.common.network.IResponse;
import com.weibo.planetvideo.framework.common.network.exception.RequestException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public abstract class FileTarget extends BaseTarget<File> {

    public abstract String getFilePath();

    @Override
    public File transResponse(IResponse response) throws RequestException, IOException {
        String filePath = getFilePath();
        // A null or empty path stops the download before anything is created or read.
        if (TextUtils.isEmpty(filePath)) {
            throw new RequestException("目录文件为空");
        }

        File file = new File(filePath);
        File dir = new File(file.getParent());
        if (!dir.exists()) {
            dir.mkdirs();
        }

        InputStream is = null;
        byte[] buf = new byte[2048];
        RandomAccessFile randomAccessFile = null;
        try {
            is = response.originResponse().body().byteStream();
            long total = response.originResponse().body().contentLength();
            totalSize(total);

            // "rwd" makes each write of file content go to storage synchronously. The file is not
            // truncated on open, so bytes before the seek offset are kept.
            randomAccessFile = new RandomAccessFile(file, "rwd");
            randomAccessFile.seek(getSeekStart());

            long sum = 0;
            int len;
            while ((len = is.read(buf)) != -1) {
                randomAccessFile.write(buf, 0, len);
                sum += len;
                // Percent is relative to this response's length only: with total 4096 and sum 1024
                // it reports 25. A total of zero or less skips this call, while the byte-count
                // callback still fires with that total.
                if (total > 0) {
                    int percent = (int) ((sum * 1.0f / total) * 100);
                    onDownloading(percent);
                }
                onDownloading(sum, total);
            }
            // Truncates anything after the last written byte, so an older, longer file at the same
            // path keeps no stale trailing data.
            randomAccessFile.setLength(randomAccessFile.getFilePointer());
            return file;
        } finally {
            // Close errors are swallowed so they cannot replace the returned file or an exception
            // already being thrown.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Override with a nonzero offset to write the body after bytes already in the file; sum and
     * percent still count from zero.
     */
    protected long getSeekStart() {
        return 0;
    }

    protected void onDownloading(int percent) {
        // override by children
    }

    protected void onDownloading(long cur, long total) {
        // override by children
    }

    /**
     * 回调要下载文件的总大小
     */
    protected void totalSize(long total) {
        // override by children
    }

}
