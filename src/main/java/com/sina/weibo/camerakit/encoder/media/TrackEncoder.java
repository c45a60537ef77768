/*
 * Runs a worker thread that writes samples, handed in through encode, one at a time and in order
 * into a shared SliceMuxer. The constructor registers the track and blocks until the thread runs.
 * startTrack then adds the format of the first source track whose MIME type starts with the given
 * prefix, and startEncoder marks the track started so the muxer can start. stopEncoder either ends
 * the loop at once or lets it drain the queue first. Either way, the thread then finishes the
 * track with the muxer and calls onFinished.
 */
package com.sina.weibo.camerakit.encoder.media;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.text.TextUtils;

import com.sina.weibo.camerakit.decoder.WBMediaSource;
import com.sina.weibo.camerakit.decoder.hardware.WBSampleInfo;
import com.sina.weibo.camerakit.utils.CameraUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;

/**
 * 轨道编码线程：将样本写入SliceMuxer
 */
public class TrackEncoder implements Runnable {

    private static final String TAG = "WBTrackEncoder";

    protected final MediaEncoder.EncoderCallback callback;//编解码回调
    private int trackIndex;//轨道下标
    private boolean endOfStream;//是否到达文件末端
    protected boolean startRequested;//startRequested==startEncoder()
    protected volatile boolean stopRequested;
    protected final WeakReference<SliceMuxer> muxerRef;
    protected final Object lock = new Object();
    /**
     * encode fills this queue on the caller's thread and drainSample empties it on the worker
     * thread. It has its own monitor because the removal happens outside lock.
     */
    protected ArrayDeque<WBSampleInfo> pendingSamples = new ArrayDeque<>();
    /**
     * Volatile, because other threads read it through getTimestampUs while the worker updates it.
     */
    private volatile long lastTimestampUs;//最后的时间戳(us)
    private WBMediaSource source;
    /**
     * The worker sets this when a write throws, and encode checks it before queueing.
     */
    private boolean writeFailed = false;//写入失败
    private String mimePrefix;//解码方式
    private String sourcePath;//原视频资源路径

    public TrackEncoder(SliceMuxer mux, WBMediaSource source, String mimePrefix, MediaEncoder.EncoderCallback callback) {
        muxerRef = new WeakReference<>(mux);
        mux.registerTrack();
        this.source = source;
        this.sourcePath = source.getPath();
        this.callback = callback;
        this.mimePrefix = mimePrefix;
        // The lock is held until wait releases it, so run cannot reach its notify before this
        // thread waits, and the notify is not missed.
        synchronized (lock) {
            new Thread(this, this.getClass().getSimpleName()).start();
            try {
                lock.wait();
            } catch (final InterruptedException e) {
                // nothing to do
            }
        }
    }

    //准备轨道并添加到muxer
    public void startTrack(){
        if(callback != null) {
            callback.onPrepare(null);
        }
        SliceMuxer muxer = muxerRef.get();
        if (muxer != null) {
            // If the file can't be read or no track matches, no track is added.
            MediaFormat format = findTrackFormat(sourcePath, mimePrefix);
            if (format != null) {
                fixAudioMime(format);
                this.trackIndex = muxer.addTrack(format);
            }
        }
    }

    /**
     * 修复音频解码方式：适配不同手机，检测手机支持何种解码方式
     * @param format format
     */
    private void fixAudioMime(MediaFormat format){

        // If no encoder on the device lists the format's MIME type and the source reports an AAC
        // audio codec, the MIME type is rewritten to "audio/mp4a-latm".
        if(selectAudioCodec(format.getString(MediaFormat.KEY_MIME)) == null){
            String audioCodec = source.getTrackInfo().audio_codec;
            if(!TextUtils.isEmpty(audioCodec) && audioCodec.startsWith("aac")){
                format.setString(MediaFormat.KEY_MIME,"audio/mp4a-latm");
            }
        }
    }

    void startEncoder() {
        CameraUtils.log(TAG,"startEncoder");
        if(callback != null) callback.onStarted();
        synchronized (lock) {
            if (muxerRef != null) {
                final SliceMuxer muxer = muxerRef.get();
                if (muxer != null) {
                    // The muxer starts only after every track registered with it has made this
                    // call.
                    muxer.onTrackStarted();
                }
            }
            // startRequested lets finishMuxer report a stop only for a track that has reported a
            // start.
            startRequested = true;
            stopRequested = false;
            lock.notifyAll();
        }
    }


    private MediaFormat findTrackFormat(String path,String mimePrefix){
        MediaExtractor extractor = new MediaExtractor();
        try{
            extractor.setDataSource(path);

            int count = extractor.getTrackCount();
            for(int i=0;i<count;i++) {
                MediaFormat trackFormat = extractor.getTrackFormat(i);
                String mime = trackFormat.getString(MediaFormat.KEY_MIME);
                // The first match wins, so the prefix "audio/" picks the first audio track. Any
                // exception yields null, and the extractor is released on every path.
                if(mime.startsWith(mimePrefix)){
                    return trackFormat;
                }
            }
        }catch(Exception e){
            return null;
        }finally{
            extractor.release();
        }
        return null;
    }

    /**
     * 停止编码
     * @param isEmergencyStop 是否紧急关闭
     */
    void stopEncoder(final boolean isEmergencyStop) {
        CameraUtils.log(TAG,"stopEncoder");
        synchronized (lock) {
            if (stopRequested) {
                return;
            }
            // An emergency stop ends the loop at its next check and drops queued samples. A normal
            // stop sets endOfStream, so the rest of the queue is written first. Once stopRequested
            // is set, further calls do nothing.
            if (isEmergencyStop) {
                stopRequested = true;
            } else {
                endOfStream = true;
            }
            // wake up encoder thread
            lock.notifyAll();
        }
    }

    public boolean encode(WBSampleInfo sample) throws Exception {
        // A failure from an earlier write surfaces here as an exception. After a stop, the sample
        // is refused with false instead of being queued.
        if(hasWriteError()) throw new Exception("WBTrackEncoder encode exception when writeSampleData");
        final boolean result;
        synchronized (lock) {
            if (stopRequested) {
                result = false;
            } else {
                synchronized (pendingSamples){
                    pendingSamples.addLast(sample);
                }
                // wake up encoder thread if waiting for new data.
                lock.notifyAll();
                result = true;
            }
        }
        return result;
    }

    // drain encoded data and write them to muxer(输入)
    private void drainSample() {
        WBSampleInfo sample = null;
        synchronized (pendingSamples){
            // The sample may be null if the queue is empty, and the muxer wait below still runs.
            if(!pendingSamples.isEmpty()) sample = pendingSamples.removeFirst();
        }
        final SliceMuxer muxer = muxerRef.get();
        if (muxer == null) return;
        // muxerのstartが終わるまでここで待機する
        if (!muxer.isStarted()) {
            synchronized(muxer) {
                // Waits in 100 ms steps, cut short by the notifyAll in onTrackStarted. An
                // interrupt leaves the wait and goes on to the write.
                while (!muxer.isStarted()){
                    try {
                        muxer.wait(100);
                    } catch (final InterruptedException e) {
                        break;
                    }
                }
            }
        }
        if(sample != null && sample.getBuffer() != null){
            try {
                muxer.writeSample(trackIndex, sample.getBuffer(), sample.getBufferInfo());
            }catch (Exception e){
                // The error is not thrown here; the next encode call reports it.
                writeFailed = true;
            }
            // Only positive times update the last timestamp, so a sample at time zero leaves it
            // unchanged.
            if(sample.getPresentationTimeUs() > 0){
                lastTimestampUs = sample.getPresentationTimeUs();
            }
        }
    }

    private boolean finishMuxer() {
        // Returns false only when stopping the muxer throws. A track that never started leaves the
        // muxer alone and counts as success.
        if (startRequested) {
            SliceMuxer muxer = muxerRef != null ? muxerRef.get() : null;
            if (muxer != null) {
                try {
                    muxer.onTrackStopped();
                } catch (Exception e) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void run() {
        synchronized (lock) {
            stopRequested = false;
            lock.notify();
        }

        boolean isSuccess = false;
        boolean localStopRequested;
        boolean hasSamples;
        for ( ; ; ) {
            synchronized (lock) {
                // State is read under lock and acted on outside it, so callers can keep queueing
                // while a sample is written.
                localStopRequested = stopRequested;
                hasSamples = !pendingSamples.isEmpty();
            }
            // With endOfStream set, the loop keeps draining until the queue is empty before it
            // finishes.
            if(localStopRequested || (endOfStream && !hasSamples)) {
                isSuccess = finishMuxer();
                break;
            }
            if (hasSamples){
                drainSample();
                if(callback != null) callback.onSampleDrained();
            } else {
                synchronized (lock) {
                    // The conditions are checked again under the lock, so a notify sent between
                    // the earlier check and this wait is not lost.
                    if (!stopRequested && !endOfStream && pendingSamples.isEmpty()) {
                        try {
                            lock.wait();
                        } catch (final InterruptedException e) {
                            // interrupted: leave without finishing the muxer
                            break;
                        }
                    }
                }
            }
        }

        synchronized (lock) {
            // After this, any later encode call returns false and a later stopEncoder returns at
            // once.
            stopRequested = true;
            if (callback != null) {
                callback.onFinished(isSuccess);
            }
        }
    }

    public long getTimestampUs(){
        return lastTimestampUs;
    }

    private static final MediaCodecInfo selectAudioCodec(final String mimeType) {
        CameraUtils.log("WBTrackEncoder", "selectAudioCodec:");

        // get the list of available codecs
        final int numCodecs = MediaCodecList.getCodecCount();
        // Decoders are skipped. The first encoder that lists the MIME type, compared without case,
        // is returned, or null if none does.
        for (int i = 0; i < numCodecs; i++) {
            final MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

            if (!codecInfo.isEncoder()) {	// skip decoders
                continue;
            }
            // select first codec that match a specific MIME type
            final String[] types = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                CameraUtils.log("WBTrackEncoder", "supportedType:" + codecInfo.getName() + ",MIME=" + types[j]);
                if (types[j].equalsIgnoreCase(mimeType)) {
                    return codecInfo;
                }
            }
        }
        return null;
    }

    public boolean hasWriteError(){
        return writeFailed;
    }

}
