/*
 * Download states with fixed integer codes, from CREATE at 0 to ERROR at 6, returned by getState.
 */
package com.weibo.planet.framework.common.download;

/**
 * description ：下载的一些状态
 */
public enum DownLoadState {

    CREATE(0),

    START(1),

    STOP(2),

    PENDING(3),

    DELETE(4),

    SUCCESS(5),

    ERROR(6);

    int state;

    DownLoadState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
