/*
 * Presenter for one photo page: it restores the photo and its position from the page arguments
 * into a PhotoState, tells the view what to draw, and passes the current image to the gallery's
 * loader on refresh. attachView must run before onRestore and refresh, because the loader comes
 * from the gallery callback and refresh does nothing while it is null. Loading state requests go
 * to that same callback.
 */
package com.weibo.planetvideo.gallery.photo;

import android.os.Bundle;
import android.text.TextUtils;

import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.common.callback.Callback;
import com.weibo.planetvideo.gallery.contract.GalleryContract;
import com.weibo.planetvideo.gallery.model.GalleryImage;
import com.weibo.planetvideo.gallery.model.GalleryMediaData;
import com.weibo.planetvideo.gallery.photo.contract.PhotoContract;
import com.weibo.planetvideo.gallery.photo.model.PhotoInit;

/**
 * 图片预览页-Presenter
 */
public class PhotoPresenter implements PhotoContract.PhotoView {
    private PhotoContract.PhotoState state;
    private PhotoContract.Callback view;
    private StatisticsContext host;
    private GalleryContract.GalleryView callback;
    private Callback<GalleryImage> loader;

    public PhotoPresenter(StatisticsContext host, PhotoContract.Callback view) {
        this.host = host;
        this.view = view;
        this.state = new PhotoState(host);
    }

    @Override
    public void onRestore(Bundle arguments) {
        PhotoInit photoInit = arguments.getParcelable("photo_init");
        state.setCurrentPhoto(photoInit);
        // Without a stored position, -1 is kept and later sent as the image index.
        int position = arguments.getInt("photo_position", -1);
        state.setPosition(position);
        view.onSelectionChanged(true);
        // The loading bar is shown before the null check, so a missing photo leaves it visible and
        // nothing is drawn.
        if (photoInit == null) {
            return;
        }
        view.onPhotoChanged(photoInit);
        // Refreshes at once only when the fragment marked the page visible before it was created.
        if (arguments.getBoolean("photo_visible")) {
            refresh();
        }

    }

    @Override
    public void refresh() {
        if (loader == null) {
            return;
        }
        PhotoInit currentPhoto = state.getCurrentPhoto();
        // A missing photo, missing media or empty URL still reaches the loader, as null, so the
        // gallery always hears back; otherwise it gets the URL, whether it is a GIF and its
        // position.
        if (currentPhoto == null || currentPhoto.nextMedia == null || TextUtils.isEmpty(currentPhoto.nextMedia.getUrl())) {
            loader.onSuccess(null);
        } else  {
            GalleryImage image = new GalleryImage();
            image.url = currentPhoto.nextMedia.getUrl();
            image.gif = currentPhoto.nextMedia.getMediaType() == GalleryMediaData.WB_MEDIA_TYPE.GIF;
            image.index = state.getPosition();
            loader.onSuccess(image);
        }


    }

    @Override
    public void attachView(GalleryContract.GalleryView callback){
        this.callback = callback;
        // A null callback leaves the loader as it was, so refresh stays a no-op until a real
        // gallery view is attached.
        if (callback != null) {
            loader = this.callback.getCallback();
        }
    }

    @Override
    public void setLoading(boolean loading) {
        if (callback != null){
            callback.setLoading(loading);
        }
    }

    @Override
    public PhotoInit getPhotoInit() {
        return state.getCurrentPhoto();
    }
}
