/*
 * Wraps an MP4 MediaMuxer that several track writers share, and can split the output into numbered
 * files. Each writer registers, adds its track and reports its start. The muxer starts only once
 * every registered track has started, and it stops when all of them have stopped. With slicing on,
 * sync frames can close the current file and open the next one.
 */
package com.sina.weibo.camerakit.encoder.media;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.text.TextUtils;

import com.sina.weibo.camerakit.session.OnSliceListener;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 切片器
 */
public class SliceMuxer {

    private int sliceIndex = 0;//第几个分片
    private boolean sliceEnabled = false;//是否分片
    private OnSliceListener sliceListener;//分片的回调

    private MediaMuxer muxer;
    /**
     * These are microsecond times of the first and last written samples of the current slice;
     * onSlice reports them in seconds, so 2,500,000 becomes 2.5.
     */
    private long sliceStartPtsUs = 0;
    private long lastPtsUs = 0;
    private String outputPath;//原始路径
    private String currentPath;//当前分片的路径
    private int trackCount;
    private int startedTrackCount;
    private boolean started;//Muxer是否开始录制

    private long sliceStartMillis;//起始时间毫秒
    private MediaFormat format;//最后一次添加的Track信息，用来重设format

    public SliceMuxer(String outputPath) throws IOException {
        if(TextUtils.isEmpty(outputPath)){
            outputPath = ".mp4";
        }
        try {
            this.outputPath = outputPath;
            currentPath = this.outputPath;
        } catch (final NullPointerException e) {
            throw new RuntimeException("This app has no permission of writing external storage");
        }
        muxer = new MediaMuxer(this.outputPath,
                MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        trackCount = startedTrackCount = 0;
        started = false;
        sliceStartMillis = System.currentTimeMillis();
    }

    public synchronized boolean isStarted() {
        return started;
    }

    void registerTrack() {
        trackCount++;
    }

    /**
     * With two registered tracks, only the second call starts the muxer; notifyAll wakes writers
     * waiting on this monitor for isStarted.
     */
    synchronized boolean onTrackStarted() {
        startedTrackCount++;
        if ((trackCount > 0) && (startedTrackCount == trackCount)) {
            muxer.start();
            started = true;
            notifyAll();
        }
        return started;
    }

    synchronized void setLocation(float latitude, float longitude) {
        if (muxer != null) {
            muxer.setLocation(latitude, longitude);
        }
    }

    /**
     * Stops and releases the muxer once the started count reaches zero or below, then reports the
     * slice's path, its time span in seconds and its wall-clock start and end in milliseconds.
     */
    synchronized void onTrackStopped() {
        startedTrackCount--;
        if ((trackCount > 0) && (startedTrackCount <= 0)) {
            muxer.stop();
            muxer.release();
            started = false;
            if (sliceEnabled && sliceListener != null) {
                sliceListener.onSlice(currentPath, sliceStartPtsUs / 1000000.0D, lastPtsUs / 1000000.0D, sliceStartMillis, System.currentTimeMillis());
            }
        }
    }

    /**
     * The format is kept so that a new slice file can be given the same track.
     */
    synchronized int addTrack(final MediaFormat format) {
        if (started) {
            throw new IllegalStateException("muxer already started");
        }
        this.format = format;
        return muxer.addTrack(format);
    }

    synchronized void writeSample(final int trackIndex, final ByteBuffer byteBuf,
                                  final MediaCodec.BufferInfo bufferInfo) throws IOException {
        // Samples that arrive while no track is started are dropped.
        if (startedTrackCount > 0) {
            if (sliceEnabled) {
                rollSliceIfNeeded(bufferInfo);
            }
            muxer.writeSampleData(trackIndex, byteBuf, bufferInfo);
            lastPtsUs = bufferInfo.presentationTimeUs;
        }
    }

    /**
     * 配置是否要录制分片
     * @param isSliceEnabled 是否分片
     * @param sliceListener 回调监听
     */
    public void configureSlicing(boolean isSliceEnabled, OnSliceListener sliceListener) {
        this.sliceListener = sliceListener;
        sliceEnabled = isSliceEnabled;
    }

    /**
     * 处理切片
     * @param bufferInfo bufferInfo
     * @throws IOException
     */
    private void rollSliceIfNeeded(MediaCodec.BufferInfo bufferInfo) throws IOException {

        // The flags must equal the sync-frame flag exactly. The first such frame only moves
        // sliceIndex from 0 to 1, so the first file is not cut there.
        if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_SYNC_FRAME) {
            if (startedTrackCount == 1 && sliceIndex > 0) {
                //已经写完了一个输出文件的情况，新建其它输出文件
                onTrackStopped();
                // With output "video.mp4" and sliceIndex 1, the next slice is written to
                // "video-1.mp4".
                currentPath = outputPath.replace(".mp4", "-" + sliceIndex + ".mp4");
                muxer = new MediaMuxer(currentPath,MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                // The single track is registered, added and started again, so the new muxer is
                // running before writeSample writes the frame.
                trackCount = startedTrackCount = 0;
                started = false;
                sliceStartMillis = System.currentTimeMillis();
                //重新写入format
                registerTrack();
                addTrack(format);
                onTrackStarted();
                sliceStartPtsUs = bufferInfo.presentationTimeUs;
            }
            sliceIndex++;
        }

    }


}
