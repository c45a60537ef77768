/*
 * Badge-dot state holder whose dot id is fixed to "ServiceCenter". There is no setter for it, so
 * the id never changes. Its valid, type and value fields are transient, so serialization skips
 * them and they hold only runtime state.
 */
package com.weibo.planetvideo.message.data;

import com.weibo.planetvideo.framework.dot.interfaces.DotState;
import com.weibo.planetvideo.framework.dot.interfaces.HasDotId;

public class ServiceCenterItem implements HasDotId, DotState{
    private String dotId = "ServiceCenter";
    private transient int valid;
    private transient int dotType;
    private transient String dotValue;

    @Override
    public String getDotId() {
        return dotId;
    }

    @Override
    public int getValid() {
        return valid;
    }

    @Override
    public void setValid(int valid) {
        this.valid = valid;
    }

    @Override
    public int getDotType() {
        return dotType;
    }

    @Override
    public void setDotType(int dotType) {
        this.dotType = dotType;
    }

    @Override
    public String getDotValue() {
        return dotValue;
    }

    @Override
    public void setDotValue(String dotValue) {
        this.dotValue = dotValue;
    }
}
