/*
 * Binds one Comment into a list row: avatar, nickname with an optional badge, relative time,
 * span-formatted content and like state. It also wires handlers for liking, opening the author's
 * profile, posting a CommentEvent on tap and showing an action dialog on long press. Views are
 * looked up once in the constructor, and every bind call overwrites each of them, so a reused
 * holder keeps nothing from the previous comment. updateLikeState is the one place that renders
 * the like count, icon and colour; both bind and the like click go through it.
 */
package com.weibo.planetvideo.interaction.view;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weibo.imageloader.ImageLoader;
import com.weibo.imageloader.transform.CircleTransform;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.feed.model.vlog.Comment;
import com.weibo.planetvideo.feed.view.CustomTextView;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.common.network.target.MTarget;
import com.weibo.planetvideo.framework.event.MainThreadBus;
import com.weibo.planetvideo.framework.utils.DateUtils;
import com.weibo.planetvideo.framework.utils.KeyboardUtils;
import com.weibo.planetvideo.framework.utils.MediaApi;
import com.weibo.planetvideo.framework.widget.pulltorefresh.WeiboViewHolder;
import com.weibo.planetvideo.interaction.event.CommentEvent;
import com.weibo.planetvideo.utils.channel.PageNavigator;
import com.weibo.planetvideo.utils.dialog.VideoActionDialog;
import com.weibo.planetvideo.utils.spannableparse.ClickSpanMovementMethod;

public class CommentViewHolder2 extends WeiboViewHolder {
    private TextView nickNameView;
    private View itemView;
    private CustomTextView contentView;
    private ImageView avatarView;
    private TextView timeView;
    private View likeContainer;
    private TextView likeCountView;
    private ImageView likeIconView;
    /**
     * Created lazily on the first bind from the weibo context's source context, then kept for the
     * long-press dialog, which needs it to build its views.
     */
    private LayoutInflater inflater;

    public CommentViewHolder2(View view) {
        super(view);
        this.itemView = view;
        avatarView = (ImageView) itemView.findViewById(R.id.comment_author_image);
        nickNameView = (TextView) itemView.findViewById(R.id.nick_name);
        contentView = (CustomTextView) itemView.findViewById(R.id.comment_content_text);
        //设置点击响应
        contentView.setMovementMethod(ClickSpanMovementMethod.getInstance());
        timeView = (TextView) itemView.findViewById(R.id.comment_time);
        likeContainer = itemView.findViewById(R.id.ll_like_comment);
        likeCountView = (TextView) itemView.findViewById(R.id.tv_like_comment_count);
        likeIconView = (ImageView) itemView.findViewById(R.id.iv_like_comment);
    }

    public void bind(final Comment comment, final int position) {
        if (inflater == null) {
            // Only the first bind pays for the inflater lookup; later binds of a recycled holder
            // reuse it.
            inflater = LayoutInflater.from(getWeiboContext().getSourceContext());
        }
        // With no user or no large avatar URL the placeholder image is shown.
        if (comment.user != null && !TextUtils.isEmpty(comment.user.getAvatar_large())) {
            ImageLoader.with(BaseApp.getApp()).load(comment.user.getAvatar_large()).transform(new CircleTransform()).placeholder(R.drawable.login_head_log_out).build().into(avatarView);
        } else {
            avatarView.setImageResource(R.drawable.login_head_log_out);
        }
        // The nickname branch needs both a user and a non-empty screen name; otherwise the else
        // branch shows a fixed fallback label.
        if (comment.user != null && !TextUtils.isEmpty(comment.user.getScreen_name())) {
            nickNameView.setText(comment.user.getScreen_name());
            //评论者是博主时在名字后显示角标
            if (comment.getBozhuUserId() == comment.getUser().getUid()) {
                nickNameView.setCompoundDrawablePadding(KeyboardUtils.dpToPx(4.0F));
                nickNameView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, BaseApp.getApp().getDrawable(R.drawable.comments_icon_blogger), null);
            } else {
                // Cleared explicitly so a badge set for an earlier comment does not stay when the
                // holder is rebound to a different commenter.
                nickNameView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);

            }

        } else {
            nickNameView.setText("用户");
            // No user means no comparison is possible, so any badge left from a previous bind is
            // removed here too.
            nickNameView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
        }
        timeView.setText(DateUtils.formatRelativeTime(comment.created_at));
        updateLikeState(comment);

        // The owner is set to this holder's context before display, and the comment is stored as
        // the view's tag so code holding only the content view can reach it.
        comment.decTextSapnned.setOwner(getWeiboContext());
        contentView.setText(comment.decTextSapnned);
        contentView.setTag(comment);
        likeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The requested state is computed before the local toggle, so it is the new state;
                // the request's result is not observed (null target). Example: liked=false with
                // count 3 sends true, then sets liked=true and count 4 without waiting for the
                // server.
                MediaApi.requestAttitude(getWeiboContext(), comment.getId(), !comment.isLiked(), 2, (MTarget) null);
                comment.setLiked(!comment.isLiked());
                //这里点赞是乐观估计，只单纯递增或递减
                if (comment.isLiked()) {
                    comment.setLike_counts(comment.getLike_counts() + 1);
                } else {
                    comment.setLike_counts(comment.getLike_counts() - 1);
                }
                // Re-renders from the mutated Comment, so the row and the model stay in step.
                updateLikeState(comment);
            }
        });

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Profile navigation carries the statistics args plus the comment's user object
                // under the "user" key.
                Bundle args = getStatisticsInfoArgs();
                args.putSerializable("user", comment.getUser());
                PageNavigator.openUserProfilePage(args);
            }
        });

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row tap is not handled here; it is broadcast on the main-thread bus as a
                // CommentEvent carrying this comment, for whoever listens.
                MainThreadBus.getInstance().post(new CommentEvent(0, comment));
            }
        });

        // Returning true from the long-press handler consumes the event, so the row's click
        // listener does not also fire.
        itemView.setOnLongClickListener(v -> onCommentLongPress(comment, v));

    }

    private boolean onCommentLongPress(Comment comment, View v) {//长按弹出dialog
        // Relies on bind having set inflater first, which holds because the listener is only
        // attached inside bind.
        VideoActionDialog.getInstance().showComment(inflater, getWeiboContext(), comment);
        return true;
    }

    private void updateLikeState(Comment comment) {
        if (comment == null) {
            return;
        }

        // A zero count shows empty text instead of "0", leaving only the icon.
        if (comment.like_counts == 0) {
            likeCountView.setText("");
        } else {
            likeCountView.setText(String.valueOf(comment.like_counts));
        }
        likeIconView.setImageResource(comment.liked ? R.drawable.video_comments_button_praised : R.drawable.video_comments_button_praise);
        Resources resources = itemView.getContext().getResources();
        // Liked and not-liked states switch both icon and text colour together, so they never
        // disagree.
        likeCountView.setTextColor(comment.liked ? resources.getColor(R.color.c_ff4f54) : resources.getColor(R.color.c_a1a1a6));
    }
}
