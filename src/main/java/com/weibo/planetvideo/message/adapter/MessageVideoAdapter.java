/*
 * Renders a like or comment message about a video as one list row from the item_video_message
 * layout. The list framework obtains a VideoMessageViewHolder through wrapViewHolder, then
 * onBindViewHolder casts the model to MessageItem and hands it to the holder's bindData. bindData
 * picks the action label and which comment areas show from the message type. It also loads the
 * avatar and cover and installs click listeners that open the sender's profile or the video page.
 * Holders are recycled, so every bind resets each view it touches.
 */
package com.weibo.planetvideo.message.adapter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weibo.imageloader.ImageLoader;
import com.weibo.imageloader.transform.CircleTransform;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.feed.model.vlog.Comment;
import com.weibo.planetvideo.framework.utils.DateUtils;
import com.weibo.planetvideo.framework.utils.ToastUtils;
import com.weibo.planetvideo.framework.widget.pulltorefresh.WeiboViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.ItemViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.LayoutDelegate;
import com.weibo.planetvideo.message.data.MessageItem;
import com.weibo.planetvideo.utils.channel.PageNavigator;
import com.weibo.planetvideo.utils.spannableparse.ClickSpanMovementMethod;
import com.weibo.planetvideo.utils.spannableparse.OwnedSpannableBuilder;

public class MessageVideoAdapter extends LayoutDelegate{

    @Override
    protected void onBindViewHolder(Object model, WeiboViewHolder holder, int position) {
        // Both casts depend on getModelType and wrapViewHolder. A model other than MessageItem, or
        // a holder not built by wrapViewHolder, would throw ClassCastException here or in
        // bindItem.
        bindItem((MessageItem) model, (ItemViewHolder) holder, position);

    }

    protected void bindItem(MessageItem item, ItemViewHolder holder, int position) {
        VideoMessageViewHolder videoMessageViewHolder = (VideoMessageViewHolder) holder;
        videoMessageViewHolder.bindData(item);
    }

    @Override
    public Class getModelType() {
        return MessageItem.class;
    }

    @Override
    public ItemViewHolder wrapViewHolder(View itemView) {
        return new VideoMessageViewHolder(itemView);
    }


    @Override
    public int getLayoutId() {
        return R.layout.item_video_message;
    }


    /**
     * Looks up each child view once per inflated row and keeps it for every later bind of that
     * recycled row.
     */
    private class VideoMessageViewHolder extends ItemViewHolder{
        private final ImageView avatarView;
        private final ImageView videoBgView;
        private final TextView authorNameView;
        private final TextView commentView;
        private final TextView dateView;
        private final TextView durationView;
        private final View rootView2;
        private final TextView descView;
        private final TextView srcCommentView;
        private final View srcCommentLayout;

        public VideoMessageViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.follow_avatar);
            videoBgView = itemView.findViewById(R.id.video_bg);
            authorNameView = itemView.findViewById(R.id.message_author_name);
            commentView = itemView.findViewById(R.id.message_comment);
            // Set once at construction so that clickable spans in the comment text respond to taps
            // on every later bind.
            commentView.setMovementMethod(ClickSpanMovementMethod.getInstance());
            dateView = itemView.findViewById(R.id.message_date);
            durationView = itemView.findViewById(R.id.tv_video_duration);
            descView = itemView.findViewById(R.id.tv_desc);
            srcCommentView = itemView.findViewById(R.id.tv_src_comment);
            srcCommentLayout = itemView.findViewById(R.id.ll_src_comment);
            rootView2 = itemView;
        }

        /**
         * Returns early when the item or its data is null, which leaves the previous row's content
         * and listeners in place.
         */
        public void bindData(MessageItem item){
            if (item == null){
                return;
            }
            MessageItem.Data d = item.getData();
            if (d == null){
                return;
            }

            Comment c = d.getSrcComment();
            String desc = "";
            // Each known case sets the visibility of both commentView and srcCommentLayout,
            // because a recycled row may still show the other type's layout. An unrecognised type
            // leaves desc empty and those two views as the previous bind left them.
            switch (d.getMessageType()) {
                case 1://视频点赞
                    desc = "赞了你的视频：";
                    commentView.setVisibility(View.GONE);
                    srcCommentLayout.setVisibility(View.GONE);
                    break;
                case 2://评论点赞
                    desc = "赞了你的评论：";
                    commentView.setVisibility(View.GONE);
                    srcCommentLayout.setVisibility(View.VISIBLE);
                    // A missing source comment clears the text, so the previous row's comment does
                    // not stay visible.
                    srcCommentView.setText(c != null ? c.getText() : "");
                    break;
                case 3://视频评论
                    desc = "评论了你的视频：";
                    commentView.setVisibility(View.VISIBLE);
                    // The null check is required, because setCommentText reads getSrcComment()
                    // with no guard of its own.
                    if (c != null) {
                        setCommentText(item, desc);
                    }else {
                        commentView.setText("");
                    }
                    srcCommentLayout.setVisibility(View.GONE);

                    break;
                case 4://评论回复
                    desc = "回复了你的评论：";
                    commentView.setVisibility(View.VISIBLE);
                    if (c != null) {
                        // For a reply, commentView shows the source comment itself, and the quoted
                        // block below shows the comment it replies to, taken from
                        // getReply_comment.
                        setCommentText(item, "");
                    }else {
                        commentView.setText("");
                    }
                    if (c != null && c.getReply_comment() != null) {
                        srcCommentLayout.setVisibility(View.VISIBLE);
                        srcCommentView.setText(c.getReply_comment().getText());
                    }else {
                        srcCommentLayout.setVisibility(View.GONE);
                        srcCommentView.setText("");
                    }
                    break;
            }
            descView.setText(desc);

            String name = "";
            if (d != null && d.getWho() != null){
                name = d.getWho().getScreen_name();
            }
            // The screen name, or an empty text when it is missing, is written to the view.
            authorNameView.setText(name);
            // The avatar loads only when who is present; the cover loads whenever its URL is set.
            // A missing image shows its placeholder.
            String avatarUrl = d.getWho() != null ? d.getWho().getOriginProfileUrl() : null;
            if (!TextUtils.isEmpty(avatarUrl)){
                ImageLoader.with(getWeiboContext().getSourceContext())
                        .load(avatarUrl).transform(new CircleTransform()).dontAnimate().placeholder(R.drawable.login_head_log_out)
                        .into(avatarView);
            } else {
                // Setting the placeholder directly replaces any avatar left from an earlier bind
                // of this recycled row.
                avatarView.setImageResource(R.drawable.login_head_log_out);
            }
            String cover = d.getCoverUrl();
            if (!TextUtils.isEmpty(cover)){
                ImageLoader.with(getWeiboContext().getSourceContext())
                        .load(cover).placeholder(R.drawable.common_rec_loading_bg).dontAnimate()
                        .into(videoBgView);
            } else {
                videoBgView.setImageResource(R.drawable.common_rec_loading_bg);
            }
            // The add time goes to the relative-time formatter, and the float duration goes to the
            // seconds formatter.
            dateView.setText(DateUtils.formatRelativeTime(d.getAddtime()));
            durationView.setText(DateUtils.formatDurationSeconds(d.getVideoDuration()));
            // The listeners are re-registered on every bind so that the lambdas capture the
            // current item, d and c rather than those of a row bound earlier.
            avatarView.setOnClickListener(v -> onAvatarClick(item, v));
            authorNameView.setOnClickListener(v -> onAuthorClick(item, v));
            rootView2.setOnClickListener(v -> onVideoClick(d, c, v));
        }

        private void onAvatarClick(MessageItem item, View v) {
            openUserProfile(item);
        }

        private void onAuthorClick(MessageItem item, View v) {
            openUserProfile(item);
        }

        /**
         * A duration of exactly 0 counts as a missing video and only shows a toast. Otherwise
         * media_id is passed as a string, together with a bottom_bundle that is always attached.
         * That bundle is empty when c is null; when c is present it holds destination "comment",
         * the comment id and its rootid.
         */
        private void onVideoClick(MessageItem.Data d, Comment c, View v) {
            if (d.getVideoDuration() != 0){
                Bundle pageArgs = new Bundle();
                Bundle bottomArgs = new Bundle();
                if (c != null) {
                    bottomArgs.putString("destination", "comment");
                    bottomArgs.putLong("id", c.id);
                    bottomArgs.putLong("rootid", c.rootid);
                }
                pageArgs.putBundle("bottom_bundle", bottomArgs);
                pageArgs.putString("media_id", String.valueOf(d.getMediaId()));
                PageNavigator.openVideoPage(getWeiboContext(), pageArgs, false);
            } else {
                ToastUtils.showShort("当前视频不存在");
            }
        }

        /**
         * Starts from the statistics bundle and adds the sender as a Serializable. item.getData()
         * is not rechecked, which holds because the listeners are only installed after bindData's
         * null checks have passed.
         */
        private void openUserProfile(MessageItem item) {
            Bundle bundle = getStatisticsInfoArgs();
            bundle.putSerializable("user", item.getData().getWho());
            PageNavigator.openUserProfilePage(bundle);
        }

        /**
         * Shows the source comment's prebuilt spanned text. The owner is set to the current
         * context before the text is assigned, so the spans act within this page.
         */
        private void setCommentText(MessageItem item, String prefix) {
            OwnedSpannableBuilder builder = item.getData().getSrcComment().decTextSapnned;
            builder.setOwner(getWeiboContext());
            commentView.setText(builder);
        }
    }
}
