/*
 * Exposes one byte range of a file as an InputStream that ends where the range ends. pos and count
 * are absolute file positions set by the constructor, which opens the file and skips to offset.
 * Reads, skip and available all work from count minus pos.
 */
package com.sina.weibo.net.httpclient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileRangeInputStream extends InputStream {
    private FileInputStream in;
    private long count;
    private long pos;

    public FileRangeInputStream(File file) throws IOException {
        this(file, 0L, file.length());
    }

    public FileRangeInputStream(File file, long offset, long length) throws IOException {
        long fileLength = file.length();
        // The range must fit in the file: a 100-byte file accepts offset 40 with length 60 but
        // rejects length 61.
        if (offset < 0 || length < 0 || length > fileLength - offset) {
            throw new IndexOutOfBoundsException();
        }
        long realLength = Math.min(length, fileLength - offset);
        in = new FileInputStream(file);
        count = offset + realLength;
        try {
            pos = offset > 0 ? in.skip(offset) : 0L;
        } catch (IOException e) {
            in.close();
            throw e;
        }
        // skip may move less than asked, so a short skip closes the file and fails rather than
        // reading from the wrong place.
        if (pos != offset) {
            in.close();
            throw new IOException("FileInputStream skip(" + offset + ") error! file length = " + fileLength);
        }
    }

    @Override
    public synchronized int available() {
        long remaining = count - pos;
        // A remaining count too large for an int is reported as 0.
        return (remaining > Integer.MAX_VALUE) ? 0 : (int) remaining;
    }

    @Override
    public synchronized long skip(long n) throws IOException {
        long skipped = in.skip(Math.min(n, count - pos));
        pos += skipped;
        return skipped;
    }

    @Override
    public int read() throws IOException {
        byte[] b = new byte[1];
        // Masking turns the signed byte into the 0 to 255 range that read() must return.
        return read(b, 0, 1) != -1 ? b[0] & 0xff : -1;
    }

    @Override
    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    @Override
    public synchronized int read(byte[] b, int off, int len) throws IOException {
        if (off < 0 || len < 0 || len > b.length - off) {
            throw new IndexOutOfBoundsException();
        }
        if (pos >= count) {
            return -1;
        }
        long remaining = count - pos;
        // Requests are cut to the range: with pos 90 and count 100, a 50-byte read asks the file
        // for only 10.
        if (len > remaining) {
            len = (int) remaining;
        }
        if (len <= 0) {
            return 0;
        }
        int readLen = in.read(b, off, len);
        if (readLen > 0) {
            pos += readLen;
        }
        return readLen;
    }

    @Override
    public synchronized void close() throws IOException {
        if (in != null) {
            in.close();
        }
    }
}
