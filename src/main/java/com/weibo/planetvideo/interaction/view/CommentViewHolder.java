/*
 * Binds one Comment to a list row and wires its interactions. bind fills in the avatar, nickname
 * with a badge when the comment's bozhuUserId equals the author's uid, the like count and state,
 * the relative time and the styled text. Unless the row is the root, it also fills reply previews
 * and a "more" line, plus at most one picture. Taps on the row and on reply lines are posted as
 * events on the main-thread bus. Long presses open the shared action dialog, and a tapped picture
 * opens the gallery. The isRoot flag also switches the row's background and padding.
 */
package com.weibo.planetvideo.interaction.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.UnitTransformation;
import com.weibo.imageloader.ImageLoader;
import com.weibo.imageloader.transform.CircleTransform;
import com.weibo.imageloader.transform.CropTransformation;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.account.util.LoginAwareClickListener;
import com.weibo.planetvideo.feed.model.vlog.Comment;
import com.weibo.planetvideo.feed.view.CustomTextView;
import com.weibo.planetvideo.feed.view.TaggedImageView;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.common.network.target.MTarget;
import com.weibo.planetvideo.framework.event.MainThreadBus;
import com.weibo.planetvideo.framework.utils.DateUtils;
import com.weibo.planetvideo.framework.utils.DimenUtils;
import com.weibo.planetvideo.framework.utils.KeyboardUtils;
import com.weibo.planetvideo.framework.utils.MediaApi;
import com.weibo.planetvideo.framework.widget.pulltorefresh.WeiboViewHolder;
import com.weibo.planetvideo.gallery.GalleryLauncher;
import com.weibo.planetvideo.gallery.model.PicInfo;
import com.weibo.planetvideo.gallery.model.PicItem;
import com.weibo.planetvideo.utils.channel.PageNavigator;
import com.weibo.planetvideo.utils.dialog.VideoActionDialog;
import com.weibo.planetvideo.utils.spannableparse.ClickSpanMovementMethod;
import com.weibo.planetvideo.utils.spannableparse.hitstruct.models.UrlStruct;

import java.util.List;

public class CommentViewHolder extends WeiboViewHolder {

    /**
     * Decides whether tapping the avatar opens a profile; only 0 does.
     */
    private int sourceType;
    private View itemView;
    private ImageView avatarView;
    private TextView nickNameView;
    private CustomTextView contentView;
    private TextView timeView;
    private View likeContainer;
    private TextView likeCountView;
    private ImageView likeIcon;
    private LinearLayout replyContainer;
    private TaggedImageView commentImage;

    public CommentViewHolder(View itemView, int sourceType) {
        super(itemView);
        this.sourceType = sourceType;
        this.itemView = itemView;
        avatarView = itemView.findViewById(R.id.comment_author_image);
        nickNameView = itemView.findViewById(R.id.nick_name);
        contentView = itemView.findViewById(R.id.comment_content_text);
        contentView.setMovementMethod(ClickSpanMovementMethod.getInstance());
        timeView = itemView.findViewById(R.id.comment_time);
        likeContainer = itemView.findViewById(R.id.ll_like_comment);
        likeCountView = itemView.findViewById(R.id.tv_like_comment_count);
        likeIcon = itemView.findViewById(R.id.iv_like_comment);
        replyContainer = itemView.findViewById(R.id.detail_item_reply_content);
        commentImage = itemView.findViewById(R.id.iv_comment);
    }

    /**
     * Created lazily on the first bind from the host's source context and passed to the long-press
     * action dialogs.
     */
    private LayoutInflater inflater;

    public void bind(final Comment comment, int position, boolean isRoot) {
        if (inflater == null) {
            inflater = LayoutInflater.from(getWeiboContext().getSourceContext());
        }
        // 头像
        if (comment.user != null
                && !TextUtils.isEmpty(comment.user.getAvatar_large())) {
            // Without an avatar URL the image view shows the placeholder.
            ImageLoader.with(BaseApp.getApp())
                    .load(comment.user.getAvatar_large())
                    .transform(new CircleTransform())
                    .asBitmap()
                    .placeholder(R.drawable.login_head_log_out)
                    .into(avatarView);
        } else {
            // Set explicitly because the holder is recycled and may still show another user's
            // avatar.
            avatarView.setImageResource(R.drawable.login_head_log_out);
        }

        // 用户名
        if (comment.user == null || TextUtils.isEmpty(comment.user.getScreen_name())) {
            // Without a screen name the row falls back to a generic label and clears any badge
            // left from an earlier bind.
            nickNameView.setText("用户");
            nickNameView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                    null, null);
        } else {
            nickNameView.setText(comment.user.getScreen_name());
            // The blogger badge appears at the end of the name only when the comment's bozhuUserId
            // equals its author's uid.
            if (comment.bozhuUserId == comment.getUser().getUid()) {
                nickNameView.setCompoundDrawablePadding(KeyboardUtils.dpToPx(4.0F));
                nickNameView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                        BaseApp.getApp().getDrawable(R.drawable.comments_icon_blogger),
                        null);
            } else {
                nickNameView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                        null, null);
            }
        }

        // 点赞
        if (comment.like_counts == 0) {
            // A zero count is shown as empty text rather than "0".
            likeCountView.setText("");
        } else {
            likeCountView.setText(String.valueOf(comment.like_counts));
        }

        // 时间
        timeView.setText(DateUtils.formatRelativeTime(comment.created_at));
        bindLikeState(comment);
        // The spannable needs the current host context before it is shown in the TextView.
        comment.decTextSapnned.setOwner(getWeiboContext());

        // 评论文本内容
        contentView.setText(comment.decTextSapnned);
        // The Comment is stored as the tag on the content view.
        contentView.setTag(comment);

        // 点赞点击事件
        likeContainer.setOnClickListener(new LoginAwareClickListener() {
            @Override
            public void onLoggedIn(View view) {
                // The request sends the state after the toggle and passes no callback. The local
                // state and count change right away without waiting for a reply, then the icon and
                // count are rebound. For example, an unliked comment with 5 likes becomes liked
                // with 6.
                MediaApi.requestAttitude(getWeiboContext(),
                        comment.getId(),
                        !comment.isLiked(),
                        2,
                        (MTarget) null);
                comment.setLiked(!comment.isLiked());
                if (comment.isLiked()) {
                    comment.setLike_counts(comment.getLike_counts() + 1);
                } else {
                    comment.setLike_counts(comment.getLike_counts() - 1);
                }
                bindLikeState(comment);
            }
        });

        // 头像点击事件
        this.avatarView.setOnClickListener((View v) -> {
            // Only source type 0 opens the author's profile; in any other type the tap does
            // nothing.
            if (sourceType == 0) {
                Bundle bundle = getStatisticsInfoArgs();
                bundle.putSerializable("user", comment.getUser());
                PageNavigator.openUserProfilePage(bundle);
            }
        });

        // 评论回复
        replyContainer.setVisibility(View.VISIBLE);
        // Previews from an earlier bind of this recycled holder are removed before new ones are
        // added.
        replyContainer.removeAllViews();
        if (comment.comments != null) {
            for (Comment reply : comment.comments) {
                reply.decTextSapnned.setOwner(getWeiboContext());
                // Root rows still set the owner on each reply's spannable but add no preview
                // lines.
                if (!isRoot) {
                    CustomTextView replyView = addReplyView(replyContainer,
                            comment, reply);
                    replyView.setText(reply.decTextSapnned);
                }
            }
        }
        // A comment with more_info gets one extra line showing moreDecSpanned, with no reply tag,
        // after the previews; root rows skip it.
        if (comment.more_info != null) {
            if (!isRoot) {
                CustomTextView replyView = addReplyView(replyContainer,
                        comment, null);
                replyView.setText(comment.moreDecSpanned);
            }
        }
        // The container is hidden when nothing was added, for example on a root row or a comment
        // without replies.
        if (replyContainer.getChildCount() == 0) {
            replyContainer.setVisibility(View.GONE);
        } else {
            replyContainer.setVisibility(View.VISIBLE);
        }

        // 整个Item点击事件
        itemView.setOnClickListener((View v) -> onItemClick(comment, v));
        itemView.setOnLongClickListener((View v) -> onItemLongClick(comment, v));
        // 评论图片
        bindPictures(comment);

        // Root rows get a light background and 20dp on all sides. Other rows are transparent and
        // have no top padding.
        int margin = DimenUtils.dpToPx(20.0F);
        if (isRoot) {
            Context context = getWeiboContext().getSourceContext();
            this.itemView.setBackgroundColor(context.getResources().getColor(R.color.c_fafafa));
            this.itemView.setPadding(margin, margin, margin, margin);
        } else {
            this.itemView.setBackgroundColor(0);
            this.itemView.setPadding(margin, 0, margin, margin);
        }
    }

    private static void onItemClick(Comment comment, View v) {
        // A tap on the row posts an interaction CommentEvent with code 0 and the comment.
        MainThreadBus.getInstance().post(new com.weibo.planetvideo.interaction.event.CommentEvent(0, comment));
    }

    private boolean onItemLongClick(Comment comment, View view) {
        VideoActionDialog dialog = VideoActionDialog.getInstance();
        // Returning true consumes the long press, so no click follows it.
        dialog.showComment(inflater, getWeiboContext(), comment);
        return true;
    }

    private void bindPictures(Comment comment) {
        List<UrlStruct> urlStructs = comment.getUrl_structs();
        boolean visible = false;
        // Only one image view exists, so when several structs carry a picture each pass resizes
        // and reloads it, and the last one stays. Structs without a PicItem are skipped.
        if (urlStructs != null) {
            for (UrlStruct struct : urlStructs) {
                if (struct == null) {
                    continue;
                }
                PicItem picItem = struct.getPicItem();
                if (picItem == null) {
                    continue;
                }
                visible = true;
                sizeImage(picItem);
                loadPicture(picItem);
                commentImage.setOnClickListener((View v) -> onPictureClick(picItem, v));
            }
        }
        // Hidden when no struct had a picture, so a recycled row does not keep an old image.
        if (!visible) {
            commentImage.setVisibility(View.GONE);
        }
    }

    private void onPictureClick(PicItem item, View v) {
        // 启动图片
        new GalleryLauncher(getWeiboContext()).addPicItem(item).launch();
    }

    private void loadPicture(PicItem item) {
        PicInfo original = item.getOriginal();
        // The tag comes from the original picture info and is empty without it.
        commentImage.setPicTag(original != null ? original.getTag(false) : "");
        commentImage.setVisibility(View.VISIBLE);
        PicInfo small = item.getSmallPicInfo(true);
        // Long pictures are cropped from the top; every other picture is loaded unchanged. The
        // small picture's url is the one displayed.
        Transformation transform = (original != null && original.isLongPic())
                ? new CropTransformation(getWeiboContext().getSourceContext(), 0, 0, CropTransformation
                .CropType.TOP)
                : UnitTransformation.get();
        ImageLoader.with(getWeiboContext().getSourceContext())
                .load(small.url)
                .transform(transform)
                .into(commentImage);
    }

    /**
     * computeSize returns dp values, which are converted to pixels here before the layout params
     * are applied.
     */
    private void sizeImage(PicItem item) {
        ViewGroup.LayoutParams params = commentImage.getLayoutParams();
        Pair<Integer, Integer> pair = computeSize(item);
        params.width = KeyboardUtils.dpToPx(pair.first);
        params.height = KeyboardUtils.dpToPx(pair.second);
        commentImage.setLayoutParams(params);
    }

    /**
     * The first matching rule wins. 100x150 (both under 196) gives 98x98. 300x300 gives 170x170,
     * and 300x1000 (900 < 1000) gives 128x170. 500x800 also gives 128x170, and 800x500 gives
     * 170x128. Width and height are always equal, smaller or larger, so the final 170x170 is
     * reached only when original info is missing.
     */
    private Pair<Integer, Integer> computeSize(PicItem item) {
        PicInfo info = item.getOriginal();
        if (info != null) {
            if (info.widthSize < 196 && info.heightSize < 196) { //小图
                return new Pair<>(98, 98);

            } else if (info.widthSize == info.heightSize) { //方图
                return new Pair<>(170, 170);

            } else if (info.widthSize * 3 < info.heightSize) { //长图
                return new Pair<>(128, 170);

            } else if (info.widthSize < info.heightSize) { //竖图
                return new Pair<>(128, 170);

            } else if (info.widthSize > info.heightSize) { //横图
                return new Pair<>(170, 128);
            }
        }
        return new Pair<>(170, 170);
    }

    private CustomTextView addReplyView(LinearLayout replyContainer, final Comment comment,
                                        Comment replyComment) {
        // Reply lines are built in code and themed with the VideoContentText style.
        ContextThemeWrapper context = new ContextThemeWrapper(BaseApp.getApp(),
                R.style.VideoContentText);
        CustomTextView replyView = new CustomTextView(context, null, 0);
        replyView.setTextColor(BaseApp.getApp().getResources().getColor(R.color.c_222222));
        replyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, KeyboardUtils.dpToPx(13.0F));
        replyView.setLineSpacing(2.0f, 1.0f);
        if (replyComment != null) {
            // Reply lines carry their reply as tag; the "more" line gets none.
            replyView.setTag(replyComment);
        }
        // A tap on any reply line posts a video CommentEvent carrying the parent comment, not the
        // reply.
        replyView.setOnClickListener((View v) -> onReplyClick(comment, v));
        LinearLayout.LayoutParams replyViewLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        replyViewLp.setMargins(0, 0, 0, KeyboardUtils.dpToPx(2.0F));
        replyContainer.addView(replyView, replyViewLp);
        replyView.setMovementMethod(ClickSpanMovementMethod.getInstance());
        // A long press opens the action dialog for the reply this line shows.
        replyView.setOnLongClickListener((View v) -> onReplyLongClick(replyComment, v));
        return replyView;
    }

    private boolean onReplyLongClick(Comment replyComment, View v) {
        VideoActionDialog dialog = VideoActionDialog.getInstance();
        dialog.showComment(inflater, getWeiboContext(), replyComment);
        return true;
    }

    private static void onReplyClick(final Comment comment, View v) {
        MainThreadBus.getInstance().post(new com.weibo.planetvideo.video.event.CommentEvent(comment));
    }

    /**
     * Reused after a like tap to refresh the count, the icon and the count colour from the
     * comment's current liked state.
     */
    private void bindLikeState(Comment data) {
        if (data == null) {
            return;
        }
        if (data.like_counts == 0) {
            likeCountView.setText("");
        } else {
            likeCountView.setText(String.valueOf(data.like_counts));
        }
        likeIcon.setImageResource(data.liked ? R.drawable.video_comments_button_praised : R.drawable
                .video_comments_button_praise);
        likeCountView.setTextColor(data.liked ? itemView.getContext().getResources()
                .getColor(R.color.c_ff4f54) : itemView.getContext().getResources()
                .getColor(R.color.c_a1a1a6));
    }
}
