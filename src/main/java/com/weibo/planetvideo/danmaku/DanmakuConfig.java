/*
 * Mutable static danmaku settings: a base speed of 50 and a scale of 1.
 */
package com.weibo.planetvideo.danmaku;

public class DanmakuConfig {
    public static float baseSpeed = 50;
    public static float scale = 1.f;

}
