/*
 * Tells SDK code why the platform renderer process went away: whether it crashed, and the priority
 * it had when it exited.
 */
package com.sina.wbs.webkit.compat;

import android.webkit.RenderProcessGoneDetail;

public class RenderProcessGoneDetailCompat {
    private final RenderProcessGoneDetail detail;

    public RenderProcessGoneDetailCompat(RenderProcessGoneDetail detail) {
        this.detail = detail;
    }

    public boolean didCrash() {
        return detail.didCrash();
    }

    public int rendererPriorityAtExit() {
        return detail.rendererPriorityAtExit();
    }
}
