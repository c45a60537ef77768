/*
 * Download commands, each with a fixed integer code from getValue; the codes currently equal
 * declaration order.
 */
package com.weibo.planetvideo.framework.common.download;

public enum  DownLoadActionType {
    START(0), STOP(1), DELETE(2), DELETE_ALL(3), DELETE_SPACE(4), START_ALL(5), STOP_ALL(6);

    int value;

    DownLoadActionType(int i) {
        this.value = i;
    }

    public int getValue() {
        return value;
    }
}
