/*
 * Serializable holder for four PicType variants of a status picture. Only large has a setter,
 * bmiddle and woriginal can only be read, and thumbnail has no accessor here.
 */
package com.weibo.planetvideo.feed.model.vlog;

import java.io.Serializable;

/**
 * picInfos for weibo status
 */
public class PicInfosForStatus implements Serializable {
    private PicType large;
    private PicType bmiddle;
    private PicType woriginal;
    private PicType thumbnail;

    public PicType getLarge() {
        return large;
    }

    public void setLarge(PicType large) {
        this.large = large;
    }

    public PicType getBmiddle() {
        return bmiddle;
    }

    public PicType getWoriginal() {
        return woriginal;
    }
}
