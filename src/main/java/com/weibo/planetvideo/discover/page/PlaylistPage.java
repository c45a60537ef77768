/*
 * Playlist page that reads a title and a playlist id from its arguments, loads the playlist
 * through PlayListDetailPresenter and shows the items with a large-video delegate.
 */
package com.weibo.planetvideo.discover.page;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.weibo.planetvideo.base.LifeCycleListener;
import com.weibo.planetvideo.feed.adapter2.FollowLargeVideoAdapter;
import com.weibo.planetvideo.discover.presenter.PlayListDetailPresenter;
import com.weibo.planetvideo.framework.base.BaseFragment;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.DefaultAdapterManager;

public class PlaylistPage extends BaseListPage {

    private String title;
    private long playlistId;

    public PlaylistPage(BaseFragment baseFragment) {
        super(baseFragment);
    }

    @Override
    protected LifeCycleListener createPresenter() {
        return new PlayListDetailPresenter(listView, this, this, playlistId);
    }

    @Override
    protected DefaultAdapterManager createAdapter() {
        return new PlaylistAdapter(this);
    }

    @Override
    protected void readArguments(Context context, Bundle arguments) {
        // Without arguments, title stays null and playlistId stays 0.
        if (arguments == null) {
            return;
        }
        title = arguments.getString("title");
        // playlist_id arrives as a string; a missing or non-numeric value makes Long.parseLong
        // throw NumberFormatException during construction.
        playlistId = Long.parseLong(arguments.getString("playlist_id"));
    }

    @Override
    public void onCreateView(Context context) {
        super.onCreateView(context);
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
    }

    /**
     * Inner adapter manager whose only registered delegate is FollowLargeVideoAdapter;
     * createAdapter builds it during onCreateView.
     */
    private class PlaylistAdapter extends DefaultAdapterManager {

        PlaylistAdapter(StatisticsContext context) {
            super(context);
            addDelegate(new FollowLargeVideoAdapter());
        }
    }
}
