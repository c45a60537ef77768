/*
 * Holds the current photo's PhotoInit and its gallery position for PhotoPresenter, which sets both
 * during restore and reads them when refreshing; the host context is only stored.
 */
package com.weibo.planetvideo.gallery.photo;

import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.gallery.photo.contract.PhotoContract;
import com.weibo.planetvideo.gallery.photo.model.PhotoInit;

public class PhotoState implements PhotoContract.PhotoState {
    /**
     * -1 until PhotoPresenter.onRestore sets a position, which is also the default it reads when
     * none is stored.
     */
    private int position = -1;
    private PhotoInit photoInit;
    private StatisticsContext host;

    public PhotoState(StatisticsContext host){
        this.host =  host;
    }

    @Override
    public PhotoInit getCurrentPhoto() {
        return photoInit;
    }

    @Override
    public void setCurrentPhoto(PhotoInit photoInit){
        this.photoInit = photoInit;
    }

    @Override
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public int getPosition() {
        return position;
    }
}
