/*
 * Holds two page flags, visible and reported, both false at first, in a ViewModel so they outlive
 * configuration changes of its owner.
 */
package com.weibo.planetvideo.framework.statistics;

import androidx.lifecycle.ViewModel;

public class StatisticsViewModel extends ViewModel {

    private boolean visible = false;
    private boolean reported = false;

    public boolean getVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean getReported() {
        return reported;
    }

    public void setReported(boolean reported) {
        this.reported = reported;
    }

}
