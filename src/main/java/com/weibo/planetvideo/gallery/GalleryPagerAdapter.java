/*
 * Pager adapter that turns each gallery item into a PhotoFragment page. setItems replaces the
 * adapter's own copy of the list, and getCount follows that copy. getItem maps the item at a
 * position to a PhotoInit bundle plus the position and attaches the current listener.
 */
package com.weibo.planetvideo.gallery;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.gallery.contract.GalleryContract;
import com.weibo.planetvideo.gallery.model.GalleryItem;
import com.weibo.planetvideo.gallery.photo.PhotoFragment;
import com.weibo.planetvideo.gallery.photo.PhotoInitMapper;
import com.weibo.planetvideo.gallery.photo.model.PhotoInit;

import java.util.ArrayList;
import java.util.List;

public class GalleryPagerAdapter extends FragmentStatePagerAdapter {

    public static final String TAG = GalleryPagerAdapter.class.getSimpleName();

    // 所有图片
    private List<GalleryItem> items = new ArrayList<>();

    private GalleryContract.GalleryView listener;

    private StatisticsContext host;

    public GalleryPagerAdapter(StatisticsContext host, FragmentManager fm) {
        super(fm);
        this.host = host;
    }

    /**
     * Returning POSITION_NONE marks every existing page as stale. notifyDataSetChanged therefore
     * rebuilds all pages from the current list instead of reusing old fragments.
     */
    @Override
    public int getItemPosition(Object item) {
        return POSITION_NONE;
    }

    public void setItems(List<GalleryItem> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
    }

    @Override
    public Fragment getItem(int position) {

        // Out-of-range positions and null entries get a blank Fragment instead of a photo page.
        if (position >= items.size()) {
            return new Fragment();
        }
        GalleryItem item = items.get(position);
        if (item == null) return new Fragment();

        PhotoInit infoData = PhotoInitMapper.toPhotoInit(item);
        Bundle args = new Bundle();
        args.putParcelable("photo_init", infoData);
        args.putInt("photo_position", position);

        PhotoFragment photoFragment = PhotoFragment.newInstance(args, host);
        // The listener is read only when a page is created, so it must be set before pages are
        // built; a later setListener call does not reach existing pages.
        photoFragment.setCallback(listener);

        return photoFragment;
    }


    @Override
    public int getCount() {
        return items.size();
    }

    public void setListener(GalleryContract.GalleryView listener) {
        this.listener = listener;
    }
}
