/*
 * Adds an exposure id and a typed data payload to a detectable view.
 */
package com.weibo.planetvideo.video.playback.exposure;

import com.weibo.planetvideo.video.playback.Detectable;

public interface Exposable<T> extends Detectable {

    String getExposureId();

    T getExposedData();
}
