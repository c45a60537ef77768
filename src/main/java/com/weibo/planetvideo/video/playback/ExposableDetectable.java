/*
 * Detectable item that is told when it is exposed and carries exposure data.
 */
package com.weibo.planetvideo.video.playback;

public interface ExposableDetectable extends Detectable {
    void onExposed();
    void setExposedData(Object data);
    Object getExposedData();
}
