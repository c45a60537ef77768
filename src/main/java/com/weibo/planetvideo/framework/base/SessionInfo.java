/*
 * Serializable pair of a ui code and a fid, both mutable after construction; getUICode and
 * getUiCode return the same field.
 */
package com.weibo.planetvideo.framework.base;

import java.io.Serializable;

public class SessionInfo implements Serializable{

    private String uiCode;
    private String fid;

    public SessionInfo(String uiCode, String fid) {
        this.uiCode = uiCode;
        this.fid = fid;
    }

    public String getUICode() {
        return uiCode;
    }

    public String getUiCode() {
        return uiCode;
    }

    public void setUiCode(String uiCode) {
        this.uiCode = uiCode;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

}
