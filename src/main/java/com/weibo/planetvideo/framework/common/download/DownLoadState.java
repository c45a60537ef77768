/*
 * Download lifecycle states, each carrying a fixed integer code 0 through 6 from getState.
 */
package com.weibo.planetvideo.framework.common.download;

public enum DownLoadState {
    CREATE(0), START(1), STOP(2), PENDING(3), DELETE(4), SUCCESS(5), ERROR(6);

    int state;

    DownLoadState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
