/*
 * Plain data holder for one piece of a file split for binary upload; whoever splits the file fills
 * startLoc and size, and BinaryUploadProgressCalculator reads the size to weigh how much of the
 * whole file that piece's progress stands for.
 */
package com.sina.weibo.uploadkit.upload.uploader.impl.binary;

import com.sina.weibo.uploadkit.upload.uploader.Uploader;

/**
 * A byte range [startLoc, startLoc + size) of a file, one of count.
 */
public class BinarySegment extends Uploader.Segment {
    private int count;
    private long startLoc;
    private long size;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getStartLoc() {
        return startLoc;
    }

    public void setStartLoc(long startLoc) {
        this.startLoc = startLoc;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
