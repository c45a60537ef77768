/*
 * Reads one chunk of a file into memory, starting past the bytes already stored, so that a partly
 * sent upload can resume. Each call opens and closes its own stream and starts again from
 * storedOffset, with no progress kept between calls, so reading a later chunk needs a new
 * setStoredOffset.
 */
package com.weibo.planetvideo.composer.send.upload;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileChunkReader {
    private File file;
    /**
     * 500 * 1024 = 512000 bytes, the same value the reply classes use as their default chunk
     * length.
     */
    private int chunkSize = 500 * 1024; // 分片大小
    private long storedOffset;

    public FileChunkReader(File file) {
        this.file = file;
    }

    public void setChunkSize(int chunkSize) {
        this.chunkSize = chunkSize;
    }

    public void setStoredOffset(long storedOffset) {
        this.storedOffset = storedOffset;
    }

    /**
     * Returns null if the file is null or missing. On an I/O error it returns null as well.
     * At end of file the array is shorter than chunkSize.
     */
    public byte[] readChunk() {
        if (file != null && file.exists()) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            InputStream is = null;
            BufferedInputStream bis = null;
            try {
                is = new FileInputStream(file);
                bis = new BufferedInputStream(is);
                // With a 10240-byte buffer, a full 512000-byte chunk takes 50 reads.
                byte[] buff = new byte[10 * 1024];
                int size = 0;
                int count = 0;

                if (storedOffset > 0) {
                    bis.skip(storedOffset); // 跳过（加快）已经上传的部分
                }

                // Stops at end of file, when read returns -1, or once count reaches chunkSize.
                // With a chunkSize of zero or less the loop never runs and an empty array comes
                // back.
                while (size != -1 && count < chunkSize) {
                    // 保证不会超出范围
                    int realLen = buff.length;
                    // Trims the last read so that count never passes chunkSize: with a chunkSize
                    // of 15000, the first read asks for 10240 bytes and the second for 4760.
                    if (chunkSize - count < realLen) {
                        realLen = chunkSize - count;
                    }
                    size = bis.read(buff, 0, realLen);
                    if (size > -1) {
                        count += size;
                        baos.write(buff, 0, size);
                    }
                }
            } catch (IOException e) {
                return null;
            } finally {
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (IOException ignore) {
                    }
                }
            }
            byte[] result = baos.toByteArray();
            try {
                baos.close();
            } catch (IOException ignore) {
            }
            return result;
        }
        return null;
    }
}
