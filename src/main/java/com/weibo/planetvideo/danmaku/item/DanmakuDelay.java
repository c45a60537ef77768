/*
 * Holds enter and exit values in dp and returns them in px. A parent whose own raw value is above
 * 0 takes precedence, and the parent's getter may in turn defer to its own parent.
 */
package com.weibo.planetvideo.danmaku.item;

import com.weibo.planetvideo.framework.utils.DeviceUtils;

/**
 * 描述：数值以dp设置，读取时转为px；父对象的值大于0时优先使用父对象的值
 */
public class DanmakuDelay {

    private int enterDelay;
    private int exitDelay;
    private DanmakuDelay parent;

    public void setParent(DanmakuDelay parent) {
        this.parent = parent;
    }

    /**
     * E.g. a parent with enterDelay 0 falls back to this object's value converted by dpToPx.
     */
    public int getEnterDelay() {
        return parent != null && parent.enterDelay > 0 ?
                parent.getEnterDelay() : DeviceUtils.dpToPx(enterDelay);
    }

    public void setEnterDelay(int enterDelay) {
        this.enterDelay = enterDelay;
    }

    public void setExitDelay(int exitDelay) {
        this.exitDelay = exitDelay;
    }

    public int getExitDelay() {
        return parent != null && parent.exitDelay > 0 ?
                parent.getExitDelay() : DeviceUtils.dpToPx(exitDelay);
    }
}
