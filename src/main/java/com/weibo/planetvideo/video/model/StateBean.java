/*
 * Holds a current item position that callers can set directly or shift when data is added.
 */
package com.weibo.planetvideo.video.model;

import com.weibo.planetvideo.framework.base.BaseType;

public class StateBean extends BaseType {

    private int currentItemPosition;

    public StateBean(){
    }

    public int getCurrentItemPosition() {
        return currentItemPosition;
    }

    public void setCurrentItemPosition(int currentItemPosition) {
        this.currentItemPosition = currentItemPosition;
    }

    /**
     * Shifts the position by the number of added items, for example from 3 with an increase of 5
     * to 8; there is no bounds check, and a negative increase moves it back.
     */
    public void onDataAppend(int increase) {
        currentItemPosition += increase;
    }
}
