package com.sina.weibo.camerakit.encoder;

public interface EncoderListener {
    /**
     * The video codec's input surface is ready for a renderer.
     */
    void onVideoEncoderPrepared();

    void onAudioEncoderStarted();

    /**
     * Every track is done and the file is closed.
     */
    void onEncoderStopped(boolean isSuccess);

    /**
     * A video frame was handed to the codec.
     */
    void onFinishFrame();
}
