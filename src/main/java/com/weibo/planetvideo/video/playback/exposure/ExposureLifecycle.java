/*
 * Exposable view that receives callbacks when exposure starts and ends.
 */
package com.weibo.planetvideo.video.playback.exposure;

public interface ExposureLifecycle<T> extends Exposable<T> {

    void onExposureStart();

    void onExposureEnd();

}
