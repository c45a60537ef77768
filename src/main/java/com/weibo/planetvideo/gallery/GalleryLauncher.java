package com.weibo.planetvideo.gallery;

import android.net.Uri;
import android.os.Bundle;

import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.route.Router;
import com.weibo.planetvideo.gallery.model.GalleryItem;
import com.weibo.planetvideo.gallery.model.GalleryMediaData;
import com.weibo.planetvideo.gallery.model.PicInfo;
import com.weibo.planetvideo.gallery.model.PicItem;

import java.util.ArrayList;

/**
 * Collects gallery items and opens the gallery route with them. Items build up across add calls in
 * the order they were added.
 */
public class GalleryLauncher {
    private StatisticsContext host;
    private ArrayList<GalleryItem> items;

    public GalleryLauncher(StatisticsContext host) {
        this.host = host;
        items = new ArrayList<>();
    }

    public GalleryLauncher addItems(ArrayList<GalleryItem> items) {
        // A null or empty list is ignored.
        if (items != null && items.size() != 0) {
            this.items.addAll(items);
        }
        return this;
    }

    public void launch() {
        Bundle params = new Bundle();
        // This key must match the one GalleryPresenter.parseParams reads back.
        params.putParcelableArrayList("gallery_items", items);
        Uri uri = Uri.parse("wbplanet://gallery");
        Router.getInstance().build(uri).with(params).navigate(host);

    }

    /**
     * Adds one item that uses the small picture as its thumbnail and the original as the full
     * image. picItem and both of its picture infos must be non-null.
     */
    public GalleryLauncher addPicItem(PicItem picItem) {
        //设置小图
        PicInfo smallPicInfo = picItem.getSmallPicInfo(true);
        //设置原图
        PicInfo picInfo = picItem.getOriginal();
        ArrayList<GalleryItem> items = new ArrayList<>();
        GalleryItem galleryItem = new GalleryItem();
        galleryItem.prevMedia = new GalleryMediaData(smallPicInfo.url, smallPicInfo.widthSize, smallPicInfo.heightSize);
        galleryItem.nextMedia = new GalleryMediaData(picInfo.url, picInfo.widthSize, picInfo.heightSize);
        items.add(galleryItem);
        addItems(items);
        return this;
    }
}
