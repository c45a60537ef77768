/*
 * Reads a whole file into a byte array in 1024-byte chunks. It returns null if the file is missing
 * or a read fails, and logs the error instead of throwing it.
 */
package com.weibo.planetvideo.jsbridge.webutil;

import com.weibo.planetvideo.framework.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileUtil {
    public static byte[] readFileBytes(String filePath) {
        byte[] bytes = null;
        FileInputStream fin = null;
        ByteArrayOutputStream baos = null;

        try {
            File file = new File(filePath);
            fin = new FileInputStream(file);
            baos = new ByteArrayOutputStream(1024);
            byte[] buffer = new byte[1024];
            int readLen = 0;
            // read returns -1 at end of file; only readLen bytes are copied, because the last read
            // may fill just part of the buffer.
            while ((readLen = fin.read(buffer)) != -1) {
                baos.write(buffer, 0, readLen);
            }
            fin.close();
            baos.close();
            bytes = baos.toByteArray();
        } catch (FileNotFoundException e) {
            LogUtils.logException(e);
        } catch (IOException e) {
            LogUtils.logException(e);
        } finally {
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e) {
                    LogUtils.logException(e);
                }
            }
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    LogUtils.logException(e);
                }
            }
        }

        return bytes;
    }
}
