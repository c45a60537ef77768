/*
 * Supplies plain String items to the list as comment-title rows. onCreateViewHolder inflates
 * item_comment_title into a TextItemViewHolder. onBindViewHolder casts the framework holder back
 * to that type and hands the string to bindTitle. getModelType reports String as the item type
 * this delegate handles.
 */
package com.weibo.planetvideo.feed.adapter2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.feed.view.TextItemViewHolder;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.widget.pulltorefresh.WeiboViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.AdapterDelegate;

public class CommentTitleAdapter extends AdapterDelegate<String, WeiboViewHolder> {

    @Override
    protected void onBindViewHolder(String item, WeiboViewHolder viewHolder, int position) {
        // The cast holds because createCommentTitleHolder, the only creation path here, is
        // declared to return a TextItemViewHolder.
        bindCommentTitle(item, (TextItemViewHolder) viewHolder, position);
    }

    @Override
    protected WeiboViewHolder onCreateViewHolder(ViewGroup parent) {
        return createCommentTitleHolder(parent);
    }

    protected TextItemViewHolder createCommentTitleHolder(ViewGroup parent) {
        // Inflates with the application context rather than the parent's, so the row does not pick
        // up the hosting screen's theme; attachToRoot false leaves adding the view to the list.
        View view = LayoutInflater.from(BaseApp.getApp()).inflate(R.layout.item_comment_title, parent, false);
        return new TextItemViewHolder(view);
    }

    protected void bindCommentTitle(String item, TextItemViewHolder viewHolder, int position) {
        viewHolder.bindTitle(item);
    }

    @Override
    public Class getModelType() {
        return String.class;
    }
}
