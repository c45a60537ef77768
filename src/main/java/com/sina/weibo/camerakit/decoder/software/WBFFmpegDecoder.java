/*
 * Java face of a native FFmpeg decoder: the constructor checks that the file exists and creates
 * the native decoder with the start time and length in seconds, and start, release, texture
 * update, frame popping and log retrieval each forward to one native method.
 */
package com.sina.weibo.camerakit.decoder.software;

import com.sina.weibo.camerakit.decoder.WBMediaSource;
import com.sina.weibo.camerakit.decoder.WBDecoder;
import com.sina.weibo.camerakit.encoder.software.WBFFmpegFrame;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class WBFFmpegDecoder implements WBDecoder {

    /**
     * Not read or written by any Java code shown here; it is left for the native methods.
     */
    private long mNativeContext;

    public WBFFmpegDecoder(WBMediaSource source) throws IOException {

        if (!new File(source.getPath()).exists()) {
            throw new IOException();
        }
        // The two divisions by 1000 scale the value by a million. If the getter returns a whole
        // number, the first division truncates: 2,500,000 becomes 2500 and then 2.5.
        double preStartTime = source.getStartTimeMs() / 1000 / 1000.0;
        // An end time of Long.MAX_VALUE means no end, and is passed on as a duration of 0.
        double duration = source.getEndTimeMs() != Long.MAX_VALUE ? ((source.getEndTimeMs() - source.getStartTimeMs()) / 1000 / 1000.0) : 0;

        if (!createDecoder(source.getPath(), preStartTime, duration)) {
            throw new IOException("native create failed");
        }

    }

    @Override
    public boolean start() throws IOException {
        // Any nonzero native result becomes an IOException that carries the result code.
        int result = startNativeDecoder();
        if (result != 0) {
            throw new IOException("File is Not A Valid Media File Error No: " + result);
        }
        return true;
    }

    @Override
    public boolean release(boolean requestStop) {
        return stopNativeDecoder(requestStop);
    }

    @Override
    public void seek(long time) {


    }

    public void updateTextureFrame(long timeOut, int textureId) {
        updateTexture(timeOut, textureId);
    }

    @Override
    public boolean isReady() {
        // Reports whatever releaseNative returns.
        return releaseNative();
    }


    /**
     * Each call makes a new frame object that the native popFrame fills in.
     */
    public WBFFmpegFrame nextFrame() {
        WBFFmpegFrame frame = new WBFFmpegFrame();
        popFrame(frame);

        return frame;
    }

    public HashMap<String, String> getDecodeLogs() {
        return (HashMap<String, String>) getNativeLog();
    }

    private native boolean createDecoder(String url, double time, double duration);

    private native boolean releaseNative();

    private native int startNativeDecoder();

    private native boolean stopNativeDecoder(boolean requestStop);

    private native void popFrame(WBFFmpegFrame frame);

    private native void updateTexture(long timeOut, int textureId);

    private native Object getNativeLog();

}
