/*
 * Receives the integer load-state codes reported by the composer loaders.
 */
package com.weibo.planetvideo.composer.loader;

public interface LoadStateListener {
    void onStateChanged(int state);
}
