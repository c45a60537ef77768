/*
 * Fragment that hosts the gallery screen: newInstance wraps the caller's arguments, and createPage
 * hands the fragment to a GalleryView that builds the actual page.
 */
package com.weibo.planetvideo.gallery;

import android.os.Bundle;

import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.base.BasePageFragment;
import com.weibo.planetvideo.base.PageMarker;

public class GalleryFragment extends BasePageFragment implements PageMarker {

    public static GalleryFragment newInstance(Bundle params) {
        GalleryFragment fragment = new GalleryFragment();
        Bundle args = new Bundle();
        // Copying into a fresh Bundle means the arguments are never null, even when params is
        // null.
        if (params != null) args.putAll(params);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected AbsPage createPage() {
        return new GalleryView(this);
    }

}
