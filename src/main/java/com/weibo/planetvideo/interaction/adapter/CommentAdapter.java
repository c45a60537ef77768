/*
 * Adapter delegate that inflates and binds root comment rows in a pull-to-refresh list. The
 * framework's create and bind calls are routed through protected hooks, so a subclass can change
 * either step on its own. The profileMode flag is fixed at construction and passed to the holder
 * on every bind.
 */
package com.weibo.planetvideo.interaction.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.feed.model.vlog.Comment;
import com.weibo.planetvideo.feed.model.vlog.RootComment;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.AdapterDelegate;
import com.weibo.planetvideo.interaction.view.CommentViewHolder;

public class CommentAdapter extends AdapterDelegate<Comment, CommentViewHolder> {
    private boolean profileMode;

    public CommentAdapter(boolean profileMode) {
        this.profileMode = profileMode;
    }

    @Override
    protected CommentViewHolder onCreateViewHolder(ViewGroup parent) {
        return createCommentHolder(parent);
    }

    @Override
    protected void onBindViewHolder(Comment item, CommentViewHolder holder, int position) {
        bindComment(item, holder, position);
    }

    protected CommentViewHolder createCommentHolder(ViewGroup parent) {
        // Passing the parent with attachToRoot false gives the row the parent's layout params
        // without adding it; the list adds the view itself.
        View view = LayoutInflater.from(BaseApp.getApp())
                .inflate(R.layout.item_comment_layout, parent, false);
        return new CommentViewHolder(view, 0);
    }

    protected void bindComment(Comment item, CommentViewHolder holder, int position) {
        // The same profileMode value goes to every row this adapter binds.
        holder.bind(item, position, profileMode);
    }

    @Override
    public Class getModelType() {
        // Reports RootComment rather than the generic Comment type, so this delegate's model type
        // is narrower than its type parameter.
        return RootComment.class;
    }
}
