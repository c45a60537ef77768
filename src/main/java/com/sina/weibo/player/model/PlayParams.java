package com.sina.weibo.player.model;

/**
 * How a source is to be played: the scene it plays in, the quality limits for that scene, the
 * quality the user picked (-1 none) and the device it plays on (null for this one).
 */
public class PlayParams {
    public String scene;
    public QualityConfig qualityConfig;
    public int userSelectedQuality = -1;
    public PlayDevice device;
}
