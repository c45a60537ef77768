package com.umeng.cconfig.listener;

/**
 * Stand-in for Umeng remote config's status listener (not served on Maven Central).
 */
public interface OnConfigStatusChangedListener {
    void onFetchComplete();

    void onActiveComplete();
}
