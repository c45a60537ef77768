/*
 * Declares the interfaces the gallery screen's parts talk through. A fragment delegate is set up
 * from a Bundle and later released. A pager view takes the adapter and page listeners. A gallery
 * view shows loading and hands out an image callback. A media model holds the current page and
 * image and saves an image, reporting success through a Boolean callback.
 */
package com.weibo.planetvideo.gallery.contract;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.weibo.planetvideo.framework.common.callback.Callback;
import com.weibo.planetvideo.gallery.GalleryPagerAdapter;
import com.weibo.planetvideo.gallery.model.GalleryImage;
import com.weibo.planetvideo.gallery.model.GalleryPage;

public interface GalleryContract {

    interface FragmentDelegate{
        void initFragment(Bundle bundle, Fragment fragment);
        void onRelease();
    }

    interface PagerView {
        void setAdapter(GalleryPagerAdapter adapter);
        void addPageChangeListener(ViewPager.OnPageChangeListener listener);
        void reset();

        void setSwipeEnabled(boolean enabled);

        int getCurrentPage();
    }

    /**
     * Lets a GalleryView be linked to whatever implements this.
     */
    interface ViewAttacher{
        /**
         * 设置view
         * @param view galleryView
         */
        void attachView(GalleryView view);
    }

    interface GalleryView {
        void setLoading(boolean loading);

        void refresh();

        Callback<GalleryImage> getCallback();
    }

    interface MediaModel {
        /**
         * 设置page
         * @param page 图集数据
         */
        void setPage(GalleryPage page);

        void setMedia(GalleryImage media);

        GalleryImage getMedia();

        void saveMedia(GalleryImage image, Callback<Boolean> callback);
    }
}
