package com.weibo.planetvideo.framework.share;

import android.view.View;

/**
 * One entry in a share menu, bound to the ShareHost that supplies what gets shared.
 */
public abstract class ShareMenuItem {
    protected ShareHost host;
    public boolean enabled = true; //是否可用
    public int iconRes;
    public String label;

    public ShareMenuItem(ShareHost host) {
        this.host = host;
    }

    public ShareHost getHost() {
        return host;
    }

    /**
     * Always shown by default. Subclasses may override this to hide the entry.
     */
    public boolean shouldShow(View list) {
        return true; //是否可显示
    }

    /**
     * Runs the item on a tap of its view; true closes the panel. Items that override shouldShow
     * act there.
     */
    public boolean perform(View view) {
        return shouldShow(view);
    }

    /**
     * Setters return this so calls can be chained.
     */
    public ShareMenuItem setLabel(String label) {
        this.label = label;
        return this;
    }

    public ShareMenuItem setIconRes(int iconRes) {
        this.iconRes = iconRes;
        return this;
    }

}
