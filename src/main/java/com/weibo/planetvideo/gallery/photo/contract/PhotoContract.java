/*
 * Declares the contracts a photo gallery page is split into: a callback told when the shown photo
 * or its selection changes, a view that attaches to the gallery and can reload, restore from a
 * saved Bundle and show loading, and a holder of the current photo and its position.
 */
package com.weibo.planetvideo.gallery.photo.contract;

import android.os.Bundle;

import com.weibo.planetvideo.gallery.contract.GalleryContract;
import com.weibo.planetvideo.gallery.photo.model.PhotoInit;

public interface PhotoContract {
    interface Callback {
        void onPhotoChanged(PhotoInit photoInit);
        void onSelectionChanged(boolean selected);
    }

    interface PhotoView extends GalleryContract.ViewAttacher {
        PhotoInit getPhotoInit();
        void refresh();
        void onRestore(Bundle savedInstanceState);
        void setLoading(boolean loading);
    }

    interface PhotoState {
        void setCurrentPhoto(PhotoInit photo);
        PhotoInit getCurrentPhoto();
        int getPosition();
        void setPosition(int position);
    }
}
