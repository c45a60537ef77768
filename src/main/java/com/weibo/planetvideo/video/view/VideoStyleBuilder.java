/*
 * Chained setters for a ratio and a label, finished by apply().
 */
package com.weibo.planetvideo.video.view;

public interface VideoStyleBuilder {
    VideoStyleBuilder setRatio(float ratio);
    VideoStyleBuilder setLabel(CharSequence label);
    void apply();
}
