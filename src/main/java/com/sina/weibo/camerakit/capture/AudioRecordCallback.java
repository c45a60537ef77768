/*
 * Callbacks from AudioRecordThread: one when prepared, one for each PCM chunk read, and one just
 * before stopping.
 */
package com.sina.weibo.camerakit.capture;

public interface AudioRecordCallback {

        void onPrepared();

        void onRecordFrame(byte[] data, int count);

        void onCallBackBeforeStop();
    }
