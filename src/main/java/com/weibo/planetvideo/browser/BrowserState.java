/*
 * Wraps one int value, fixed at construction and visible within the package.
 */
package com.weibo.planetvideo.browser;

public class BrowserState {
    int value;
    public BrowserState(int value) {
        super();
        this.value = value;
    }
}
