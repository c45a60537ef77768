/*
 * Captures mono 16-bit PCM from the microphone in a Runnable and hands each chunk read to an
 * AudioRecordCallback. start() must set the recording flag before run() reaches its check;
 * otherwise the recorder is opened and released with no capture. Once running, run() loops on
 * read() until stop() flips the two volatile flags from another thread. It then fires the pre-stop
 * callback, stops the recorder and releases it.
 */
package com.sina.weibo.camerakit.capture;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Process;
import android.util.Log;

import com.sina.weibo.camerakit.encoder.WBAudioEncoderParam;

public class AudioRecordThread implements Runnable {

    private WBAudioEncoderParam params;

    private AudioRecordCallback callback;

    /**
     * Volatile so that start() and stop(), called from another thread, are seen by the loop in
     * run().
     */
    private volatile boolean recording = false;
    private volatile boolean stopRequested = false;

    /**
     * Tried in this order; the first source whose AudioRecord reaches STATE_INITIALIZED is used.
     */
    private static final int[] AUDIO_SOURCES =
            new int[] {
                    MediaRecorder.AudioSource.MIC,
                    MediaRecorder.AudioSource.DEFAULT,
                    MediaRecorder.AudioSource.CAMCORDER,
                    MediaRecorder.AudioSource.VOICE_COMMUNICATION,
                    MediaRecorder.AudioSource.VOICE_RECOGNITION
            };

    public AudioRecordThread(WBAudioEncoderParam params, AudioRecordCallback callback) {
        this.params = params;
        this.callback = callback;

    }

    @Override
    public void run() {

        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

        try {
            final int minBufferSize = AudioRecord.getMinBufferSize(params.getSampleRate(),
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            // Example: 1024 samples per frame at 25 frames per second gives 25600; if the platform
            // minimum were 30000, the result becomes ((30000/1024)+1)*1024*2 = 61440.
            int bufferSize = params.getSamplesPerFrame() * params.getFrameperSecond();
            if (bufferSize < minBufferSize) {
                bufferSize = ((minBufferSize / params.getSamplesPerFrame()) + 1)
                        * params.getSamplesPerFrame() * 2;
            }
            AudioRecord audioRecord = null;
            //依次尝试各音频源，直到有一个初始化成功
            for (final int source : AUDIO_SOURCES) {

                try {
                    audioRecord = new AudioRecord(
                            source, params.getSampleRate(),
                            AudioFormat.CHANNEL_IN_MONO,
                            AudioFormat.ENCODING_PCM_16BIT, bufferSize);
                    // An uninitialized recorder is released at once, so a failed source holds no
                    // native resources while the next one is tried.
                    if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                        audioRecord.release();
                        audioRecord = null;
                    }
                } catch (final Exception e) {
                    audioRecord = null;
                }
                if (audioRecord != null) break;
            }

            if (audioRecord == null) {
                Log.e("WBAudioRecord", "failed to initialize AudioRecord");
                return;
            }

            try {

                // Checked only once; if stop() came first or start() was never called, nothing is
                // recorded.
                if (recording) {
                    // One buffer is reused for every read, so a callback that keeps the data must
                    // copy it before returning.
                    final byte[] buf = new byte[ params.getSamplesPerFrame()];
                    int readBytes;

                    if (callback != null) callback.onPrepared();

                    audioRecord.startRecording();

                    try {
                        for (; recording && !stopRequested; ) {

                            readBytes = audioRecord.read(buf, 0, params.getSamplesPerFrame());
                            if (readBytes > 0) {
                                if (callback != null)
                                    callback.onRecordFrame(buf, readBytes);
                            }
                        }

                        if (callback != null)
                            callback.onCallBackBeforeStop();
                    } finally {
                        audioRecord.stop();
                    }
                }

            } finally {
                audioRecord.release();
            }

        } catch (final Exception e) {
            Log.e("WBAudioRecord", "AudioThread#run", e);
        }
    }

    public void start(){

        recording = true;
        stopRequested = false;
    }

    public void stop(){

        recording = false;
        stopRequested = true;
    }
}
