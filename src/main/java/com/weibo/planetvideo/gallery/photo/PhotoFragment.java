/*
 * Hosts one gallery photo as a page fragment: createPage builds a PhotoPageView, hands it the
 * gallery callback and returns it, and the pager's visibility changes are forwarded to that page.
 * setCallback has to run before createPage, since the page passes the callback to its presenter
 * when its view is created; without it the presenter never gets an image loader and refresh does
 * nothing.
 */
package com.weibo.planetvideo.gallery.photo;

import android.os.Bundle;

import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.base.BasePageFragment;
import com.weibo.planetvideo.base.PageFragment;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.gallery.contract.GalleryContract;

/**
 * 图片预览页
 */
public class PhotoFragment extends PageFragment {
    private PhotoPageView photoPage;
    private boolean visible;
    private GalleryContract.GalleryView callback;


    public static PhotoFragment newInstance(Bundle bundle, StatisticsContext homeContext) {
        PhotoFragment fragment = new PhotoFragment();
        fragment.setArguments(bundle != null ? bundle : new Bundle());
        return fragment;
    }

    public void setCallback(GalleryContract.GalleryView callback) {
        this.callback = callback;
    }

    @Override
    protected AbsPage createPage() {
        photoPage = new PhotoPageView(this);
        Bundle bundle = getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        // Stores the current visibility under the key PhotoPresenter.onRestore reads to decide
        // whether to refresh as soon as the photo is restored.
        bundle.putBoolean("photo_visible", visible);
        photoPage.setCallback(callback);
        return photoPage;
    }

    @Override
    public boolean canSwitchTo(BasePageFragment from) {
        return true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.visible = isVisibleToUser;
        // Before the page exists only the flag is kept for createPage; once it exists, becoming
        // visible triggers a refresh and being hidden calls onHide.
        if (page != null) {
            if (isVisibleToUser) {
                photoPage.refresh();
            } else {
                photoPage.onHide();
            }
        }
    }
}
