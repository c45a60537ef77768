/*
 * Provides one static method whose body is empty.
 */
package com.weibo.planetvideo.utils;

public class NoOpUtils {

    public static void doNothing() {
    }
}
