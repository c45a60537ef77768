/*
 * Adapter delegate that shows each feed item of type "playlist" as a user row with an album,
 * inflating item_user_with_album and binding through UserAlbumHolder. The listener and source
 * string given to the constructor go to every holder it creates, along with the delegate's
 * context, so all rows share them.
 */
package com.weibo.planetvideo.feed.adapter2;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.feed.model.feedrecommend.RecommendData;
import com.weibo.planetvideo.feed.view.UserAlbumHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.WeiboViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.AdapterDelegate;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.DefaultAdapterManager;

public class UserAlbumAdapter extends AdapterDelegate {

    /**
     * Passed unchanged to each UserAlbumHolder; within this class it is used only when a holder is
     * created.
     */
    private DefaultAdapterManager albumListener;
    private String source;

    public UserAlbumAdapter(DefaultAdapterManager fragmentListener, String source) {
        albumListener = fragmentListener;
        this.source = source;
    }

    @Override
    protected boolean isForViewType(Object object, int position) {
        return isPlaylistType((RecommendData) object, position);
    }

    @Override
    protected WeiboViewHolder onCreateViewHolder(ViewGroup parent) {
        return createUserAlbumViewHolder(parent);
    }

    @Override
    protected void onBindViewHolder(Object object, WeiboViewHolder holder, int position) {
        bindUserAlbumViewHolder((RecommendData) object, (UserAlbumHolder) holder, position);
    }

    @Override
    public Class getModelType() {
        return RecommendData.class;
    }

    protected boolean isPlaylistType(RecommendData recommendData, int position) {
        // TextUtils.equals accepts a null type and returns false, so an item without a type is not
        // claimed and nothing throws.
        return TextUtils.equals(recommendData.getType(), "playlist");
    }

    protected UserAlbumHolder createUserAlbumViewHolder(ViewGroup parent) {
        // Inflates from the parent's own context; the parent gives layout params and attachToRoot
        // false leaves attaching to the list.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_with_album, parent, false);
        return new UserAlbumHolder(view, albumListener, getWeiboContext(), source);
    }

    protected void bindUserAlbumViewHolder(RecommendData recommendData, UserAlbumHolder userAlbumHolder, int position) {
        userAlbumHolder.bind(recommendData, position);
    }

}
