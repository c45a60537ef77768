/*
 * Adapter delegate that inflates and binds reply rows in a pull-to-refresh list, using
 * CommentViewHolder2 and the secondary comment layout. As with the root comment adapter, creation
 * and binding go through protected hooks a subclass can override, but no profile flag is kept or
 * passed. It reports SubComment as its model type.
 */
package com.weibo.planetvideo.interaction.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.feed.model.vlog.Comment;
import com.weibo.planetvideo.feed.model.vlog.SubComment;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.AdapterDelegate;
import com.weibo.planetvideo.interaction.view.CommentViewHolder2;

public class SubCommentAdapter extends AdapterDelegate<Comment, CommentViewHolder2> {
    @Override
    protected CommentViewHolder2 onCreateViewHolder(ViewGroup parent) {
        return createSubCommentHolder(parent);
    }

    @Override
    protected void onBindViewHolder(Comment item, CommentViewHolder2 holder, int position) {
        bindSubComment(item, holder, position);
    }

    protected CommentViewHolder2 createSubCommentHolder(ViewGroup parent) {
        // Inflated against the parent without attaching, so the row gets the parent's layout
        // params and the list adds it itself.
        View view = LayoutInflater.from(BaseApp.getApp())
                .inflate(R.layout.item_sec_comment_layout, parent, false);
        return new CommentViewHolder2(view);
    }

    protected void bindSubComment(Comment item, CommentViewHolder2 holder, int position) {
        // Only the item and its position reach the holder.
        holder.bind(item,position);
    }

    @Override
    public Class getModelType() {
        return SubComment.class;
    }
}
