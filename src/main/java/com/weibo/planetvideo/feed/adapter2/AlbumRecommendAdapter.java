/*
 * Adapter delegate that claims feed items whose RecommendData type is "playlist". It inflates the
 * album recommendation row for them and passes binding to AlbumHolder. The type check, the holder
 * creation and the binding each sit in a protected method, and the framework overrides call these
 * methods directly.
 */
package com.weibo.planetvideo.feed.adapter2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.feed.model.feedrecommend.RecommendData;
import com.weibo.planetvideo.feed.view.AlbumHolder;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.widget.pulltorefresh.WeiboViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.AdapterDelegate;

public class AlbumRecommendAdapter extends AdapterDelegate {

    @Override
    protected boolean isForViewType(Object object, int position) {
        // Every item is cast to RecommendData, so a list holding another model throws
        // ClassCastException here.
        return isPlaylistType((RecommendData) object, position);
    }

    @Override
    protected WeiboViewHolder onCreateViewHolder(ViewGroup parent) {
        return createAlbumViewHolder(parent);
    }

    @Override
    protected void onBindViewHolder(Object object, WeiboViewHolder holder, int position) {
        bindAlbumViewHolder((RecommendData) object, (AlbumHolder) holder, position);
    }

    @Override
    public Class getModelType() {
        return RecommendData.class;
    }

    protected boolean isPlaylistType(RecommendData recommendData, int position) {
        // getType() must not be null, because equals is called on it; the match is case-sensitive.
        return recommendData.getType().equals("playlist");
    }

    protected AlbumHolder createAlbumViewHolder(ViewGroup parent) {
        // Inflates with the application context. The parent only supplies layout params:
        // attachToRoot is false, which leaves attaching the row to the list.
        View view = LayoutInflater.from(BaseApp.getApp()).inflate(R.layout.item_album_recommend_layout, parent, false);
        return new AlbumHolder(view);
    }

    protected void bindAlbumViewHolder(RecommendData recommendData, AlbumHolder albumHolder, int position) {
        albumHolder.bind(recommendData, position);
    }

}
