/*
 * Declares the playback contract: start from a config, stop, volume and effect control. Its
 * listener is told when the first frame is drawn and is handed log data on pause.
 */
package com.sina.weibo.camerakit.session;

import com.sina.weibo.camerakit.config.EncoderConfigBuilder;
import com.sina.weibo.camerakit.effectfilter.WBEffect;

import java.util.HashMap;
import java.util.List;

public interface WBVideoEditorInterface {

    void setListener(WBVideoEditorListener listener);

    void start(EncoderConfigBuilder builder, int index);

    void stop();

    void stop(boolean deleteSurface);

    void setVideoVolume(float left, float right);

    void setMusicVolume(float left, float right);

    void setEffects(List<WBEffect> effectList);

    void addEffect(WBEffect effect);

    interface WBVideoEditorListener {
        void onFinishFirstFrame();

        void onHandleLog(HashMap<String, Object> map);
    }
}
