/*
 * Holds one public static base URL string that any code may reassign.
 */
package com.weibo.planetvideo.framework.log;

public class LogConfig {
    public static String baseUrl = "https://api.service.example";
}
