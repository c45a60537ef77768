/*
 * Lets a page report whether it handled a back press; true means consumed.
 */
package com.weibo.planetvideo.base;

public interface BackPressHandler {
    boolean onBackPressed();
}
