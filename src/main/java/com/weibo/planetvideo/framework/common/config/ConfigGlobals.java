/*
 * Holds one mutable static debug flag, false until some code sets it.
 */
package com.weibo.planetvideo.framework.common.config;

/**
 * Process-wide config switches.
 */
public class ConfigGlobals {
    public static boolean debugEnabled = false;
}
