/*
 * Download actions, each tied to a fixed integer code, from 0 for START through 6 for STOP_ALL in
 * declaration order, returned by getValue.
 */
package com.weibo.planet.framework.common.download;

/**
 * description ：下载的动作类型
 */
public enum DownLoadActionType {

    START(0),

    STOP(1),

    DELETE(2),

    DELETE_ALL(3),

    DELETE_SPACE(4),

    START_ALL(5),

    STOP_ALL(6);

    int value;

    DownLoadActionType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
