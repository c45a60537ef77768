/*
 * Binds one video to a two-column card cell. It sizes and rounds the cover and background from an
 * optional item style, loads the cover and corner-label images, and fills the title, author,
 * duration, play count and recommend tags. It also wires tap, long-press and the more button.
 * setWeiboContext must run before setVideoData, because setVideoData returns early without a
 * statistics context and every listener, request and navigation reuses that field. Long-press and
 * the more button open the same ActionDialog; choosing a dislike reason there marks the VideoInfo
 * forbidden, and updateForbiddenState then shows the overlay and disables the cell.
 */
package com.weibo.planetvideo.card.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.weibo.imageloader.ImageLoader;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.account.util.LoginAwareClickListener;
import com.weibo.planetvideo.card.actions.CardActionHelper;
import com.weibo.planetvideo.card.model.DoubleVideoInfoCard;
import com.weibo.planetvideo.card.model.style.BaseItemStyle;
import com.weibo.planetvideo.card.model.style.BaseMultiItemStyle;
import com.weibo.planetvideo.feed.model.feedrecommend.Cover;
import com.weibo.planetvideo.feed.model.feedrecommend.CoverTag;
import com.weibo.planetvideo.feed.model.feedrecommend.ForbidInfo;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.feed.view.ExposedFrameLayout;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.common.network.target.MTarget;
import com.weibo.planetvideo.framework.route.Router;
import com.weibo.planetvideo.framework.utils.AppHelper;
import com.weibo.planetvideo.framework.utils.ColorUtils;
import com.weibo.planetvideo.framework.utils.DateUtils;
import com.weibo.planetvideo.framework.utils.DrawableUtils;
import com.weibo.planetvideo.framework.utils.MediaApi;
import com.weibo.planetvideo.framework.utils.ToastUtils;
import com.weibo.planetvideo.framework.view.SelectableRoundedImageView;
import com.weibo.planetvideo.utils.channel.PageNavigator;
import com.weibo.planetvideo.utils.dialog.ActionDialog;
import com.weibo.planetvideo.utils.SpamReportHelper;
import com.weibo.planetvideo.utils.share.ShareLauncher;
import com.weibo.planetvideo.widgets.ProportionFrameLayout;
import com.weibo.planetvideo.widgets.TagContainerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 双排小视频卡片item
 */
public class DoubleVideoInfoCardItem extends ExposedFrameLayout {

    private ProportionFrameLayout coverContainer;
    private SelectableRoundedImageView coverImage;
    private View coverMask;
    private ImageView fourKLabel;
    private TextView durationText;
    private TextView titleText, subTitleText;
    private TagContainerView tagContainer;
    private ImageView moreButton;
    private ViewGroup bottomContainer;
    private TextView playCountText;
    /**
     * Statistics context set through setWeiboContext; while it is null setVideoData binds nothing,
     * and every dialog action and navigation below reads this field.
     */
    private StatisticsContext weiboContext;
    /**
     * Overlay drawn over the cell while the video is forbidden; setVideoData recomputes its bottom
     * padding and background on each bind.
     */
    private TextView forbiddenText;

    private float density;

    public DoubleVideoInfoCardItem(Context context) {
        this(context, null);
    }

    public DoubleVideoInfoCardItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates the item layout with this view as its root, so initViews can look up every
        // child right after.
        LayoutInflater.from(context).inflate(R.layout.item_double_video_info_card, this);
        initViews();
    }

    private void initViews() {
        coverContainer = findViewById(R.id.pf_cover_container);
        coverImage = findViewById(R.id.iv_double_video_cover);
        coverMask = findViewById(R.id.v_double_video_cover);
        fourKLabel = findViewById(R.id.video_4k_label);
        durationText = findViewById(R.id.tv_double_video_time);
        titleText = findViewById(R.id.tv_double_video_title);
        subTitleText = findViewById(R.id.tv_sub_title);
        tagContainer = findViewById(R.id.ll_double_video_tag);
        moreButton = findViewById(R.id.iv_double_video_more);
        bottomContainer = findViewById(R.id.vg_bottom_container);
        playCountText = findViewById(R.id.tv_double_video_count);
        forbiddenText = findViewById(R.id.tv_forbidden_cover);
        density = getResources().getDisplayMetrics().density;
    }

    public void setWeiboContext(StatisticsContext context) {
        weiboContext = context;
    }

    /**
     * Rebinds the cell for one video; the corner label, tag row and forbidden overlay are set on
     * both branches, so a reused cell drops the previous video's state for them.
     */
    public void setVideoData(VideoInfo video, BaseItemStyle style, DoubleVideoInfoCard card) {
        if (video == null || weiboContext == null) {
            return;
        }

        // Business type comes from the card's multi-item style and defaults to 1 when there is
        // none; type 1 shows the recommend-tag row and adds the complaint and dislike entries to
        // the dialog.
        int businessType;
        if (card.getCardStyle() != null) {
            BaseMultiItemStyle multiItemStyle = card.getCardStyle();
            businessType = multiItemStyle.businessType;
        } else {
            businessType = 1;
        }
        // Defaults used when no item style is given: corner radius 12, cover ratio 0.629 and a
        // white background.
        float radius = 12.0f;
        float ratio = 0.629f;
        int color = getResources().getColor(R.color.c_white);
        if (style != null) {
            radius = style.radius;
            // A ratio of 0 counts as unset and falls back to 0.629, while radius is taken as-is,
            // so a style with radius 0 gives square corners.
            ratio = style.ratio == 0 ? 0.629f : style.ratio;
            // An empty itemColor keeps the white default instead of being parsed.
            if (!TextUtils.isEmpty(style.itemColor)) {
                color = ColorUtils.parseColor(style.itemColor);
            }
        }
        coverContainer.setRatio(ratio);
        // Only the top two corners of the cover are rounded, so it joins the card body below; the
        // card background gets the same radius.
        coverImage.setCornerRadiiDP(radius, radius, 0, 0);
        setBackground(DrawableUtils.createRoundedDrawable(radius, color));

        setData(video, weiboContext);

        // A tap first runs the card's configured actions under the common_action key, then opens
        // the video page.
        setOnClickListener(v -> {
            CardActionHelper.performActions(weiboContext, "common_action", video, card);
            PageNavigator.openVideo(weiboContext, video);
        });
        // Long-press opens the same dialog as the more button, and onItemLongClick returns true so
        // the long-press is consumed.
        setOnLongClickListener(v -> onItemLongClick(video, businessType, v));
        // Placeholder with the cover's rounding, shown until the image loads; with no Cover object
        // no image is requested.
        coverImage.setBackground(DrawableUtils.createDefaultCornerDrawable(radius, radius, 0, 0));
        Cover cover = video.getCover();
        if (cover != null) {
            ImageLoader.with(getContext()).load(cover.getUrl()).applyDefaults().into(coverImage);
        }

        CoverTag coverTag = video.getCoverTag();
        // With no cover tag, the label is hidden.
        if (coverTag != null) {
            String imagUrl = coverTag.getImgUrl();
            boolean isShown = coverTag.isShown();
            //角标是否显示
            if (isShown && !TextUtils.isEmpty(imagUrl)) {
                fourKLabel.setVisibility(View.VISIBLE);
                // Loaded through the application context, unlike the cover, which uses the view's
                // context.
                ImageLoader.with(BaseApp.getApp())
                        .load(imagUrl)
                        .applyDefaults()
                        .into(fourKLabel);
            } else {
                fourKLabel.setVisibility(View.GONE);
            }
        } else {
            fourKLabel.setVisibility(View.GONE);
        }

        // The original duration is formatted as seconds into display text.
        durationText.setText(DateUtils.formatDurationSeconds(video.getOriginDuration()));
        titleText.setText(video.getTitle());
        // Empty string when the author is missing, so a recycled cell does not keep the previous
        // name.
        String subTitle = video.getAuthor() != null ? video.getAuthor().getScreen_name() : "";
        subTitleText.setText(subTitle);

        if (businessType == 1) {
            tagContainer.setVisibility(VISIBLE);
            tagContainer.setData(video.getRecommendTag());
        } else {
            tagContainer.setVisibility(GONE);
        }
        playCountText.setText(AppHelper.formatCount(video.getPlayCount()));
        // businessType is captured here, so a dialog opened later uses the value resolved for this
        // bind.
        moreButton.setOnClickListener(v -> onMoreClick(video, businessType, v));

        // 设置禁用遮罩的大小
        int coverWidth = coverImage.getMeasuredHeight();
        int totalWith = getMeasuredHeight();
        forbiddenText.setPadding(0, 0, 0, totalWith - coverWidth);
        // Same radius as the card, so the overlay matches the cell's rounded outline.
        forbiddenText.setBackground(DrawableUtils.createRoundedDrawable(
                radius, getResources().getColor(R.color.c_white_t80)));
        // Runs last so the overlay and enabled state follow this video's forbidden flag.
        updateForbiddenState(video);
    }

    /**
     * Returning true tells the framework the long-press was handled.
     */
    private boolean onItemLongClick(VideoInfo video, int businessType, View view) {
        showMoreDialog(video, businessType);
        return true;
    }

    private void onMoreClick(VideoInfo video, int businessType, View view) {
        showMoreDialog(video, businessType);
    }

    /**
     * Builds a fresh dialog on each open: watch later and share always; complaint for type 1;
     * dislike for type 1 only when the video has ForbidInfo; then a blank item last.
     */
    private void showMoreDialog(VideoInfo video, int businessType) {
        List<ActionDialog.ActionItem> actions = new ArrayList<>();
        actions.add(createWatchLaterItem(video));
        actions.add(createShareItem(video));
        if (businessType == 1) {
            actions.add(createComplaintItem(video));
            ForbidInfo forbidInfo = video.getForbidInfo();
            if (forbidInfo != null) {
                actions.add(createDislikeItem(video));
            }
        }
        actions.add(getBlankItemView());
        ActionDialog dialog = new ActionDialog(getContext(), actions, R.layout.simple_white_bg_dialog);
        dialog.show();
    }

    private ActionDialog.ActionItem getBlankItemView() {
        // Inflated with a null parent, which the lint suppression covers; the bare view is then
        // wrapped in an ActionItem.
        @SuppressLint("InflateParams")
        FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.simple_dialog_blank_item, null);
        return new ActionDialog.ActionItem(frameLayout);
    }

    /**
     * Shared builder for rows with an icon and a label; callers attach their click listener to
     * actionItem.view.
     */
    private ActionDialog.ActionItem createIconItem(int iconResId, int textResId) {
        @SuppressLint("InflateParams")
        FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.simple_dialog_item_left_with_icon, null);
        ((ImageView) frameLayout.findViewById(R.id.simple_dialog_item_image))
                .setImageResource(iconResId);
        ActionDialog.ActionItem actionItem = new ActionDialog.ActionItem(frameLayout);
        TextView textView = frameLayout.findViewById(R.id.simple_dialog_item_text);
        textView.setText(textResId);
        return actionItem;
    }

    private ActionDialog.ActionItem createShareItem(VideoInfo video) {
        ActionDialog.ActionItem shareItem = createIconItem(R.drawable.icon_bottom_sheet_share, R.string.share);
        shareItem.view.setOnClickListener(v -> onShareClick(video, shareItem, v));
        return shareItem;
    }

    private void onShareClick(VideoInfo video, ActionDialog.ActionItem shareItem, View v) {
        // Starts the share flow first, then closes the dialog through the item.
        ShareLauncher.shareVideo(getContext(), video, 0);
        shareItem.dismiss();
    }

    private ActionDialog.ActionItem createWatchLaterItem(VideoInfo video) {
        ActionDialog.ActionItem watchLaterItem = createIconItem(
                R.drawable.icon_bottom_sheet_watch_later, R.string.add_to_later_watch_list);
        // The listener's two overrides split the logged-in path, which sends the request, from the
        // path that opens the login route.
        watchLaterItem.view.setOnClickListener(new LoginAwareClickListener() {
            @Override
            public void onLoggedIn(View v) {
                MediaApi.requestWatchLater(weiboContext, video.getMediaId(),
                        video.getPlayHistoryId(), true, new MTarget<Object>() {
                            @Override
                            public void onRequestSuccess(Object entity) {
                                // The base callbacks run first; the toasts are added on top of
                                // them.
                                super.onRequestSuccess(entity);
                                ToastUtils.showShort("添加成功");
                            }

                            @Override
                            public void onFailure(Exception e) {
                                super.onFailure(e);
                                ToastUtils.showShort("添加失败");
                            }
                        });
                // Dismisses without waiting for the request, so the success or failure toast
                // appears after the dialog has closed.
                watchLaterItem.dismiss();
            }

            @Override
            public void onNotLoggedIn(View v) {
                // Opens the login route and closes the dialog; nothing in this code retries the
                // action after login.
                Router.getInstance().build("login").navigate(weiboContext);
                ToastUtils.showShort("请先登录");
                watchLaterItem.dismiss();
            }
        });
        return watchLaterItem;
    }

    private ActionDialog.ActionItem createComplaintItem(VideoInfo video) {
        ActionDialog.ActionItem complaintItem = createIconItem(
                R.drawable.icon_bottom_sheet_complaint, R.string.video_check_complaint);
        complaintItem.view.setOnClickListener(new LoginAwareClickListener() {
            @Override
            public void onLoggedIn(View v) {
                // The video's mid is sent to the spam report as a decimal string.
                long mid = video.getMid();
                SpamReportHelper.reportSpam(weiboContext, String.valueOf(mid), 1);
                complaintItem.dismiss();
            }

            @Override
            public void onNotLoggedIn(View v) {
                Router.getInstance().build("login").navigate(weiboContext);
                ToastUtils.showShort("请先登录");
                complaintItem.dismiss();
            }
        });
        return complaintItem;
    }

    /**
     * Builds the dislike row from up to four reasons in ForbidInfo's forbid_content;
     * showMoreDialog adds it only when ForbidInfo is non-null. Slot n is shown and wired only when
     * the list has at least n entries, e.g. two entries fill slots 1 and 2 and leave slots 3 and 4
     * as the layout inflates them; entries beyond the fourth are ignored.
     */
    private ActionDialog.ActionItem createDislikeItem(VideoInfo video) {
        @SuppressLint("InflateParams")
        FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.simple_dialog_item_dislike_with_icon, null);
        ((ImageView) frameLayout.findViewById(R.id.simple_dialog_item_image))
                .setImageResource(R.drawable.icon_bottom_sheet_dislike);
        ActionDialog.ActionItem dislikeItem = new ActionDialog.ActionItem(frameLayout);
        TextView textReason1 = frameLayout.findViewById(R.id.dislike_reason_1);
        TextView textReason2 = frameLayout.findViewById(R.id.dislike_reason_2);
        TextView textReason3 = frameLayout.findViewById(R.id.dislike_reason_3);
        TextView textReason4 = frameLayout.findViewById(R.id.dislike_reason_4);
        ForbidInfo forbidInfo = video.getForbidInfo();
        // One feed_back_ext value is shared by all reason clicks; each click sends it with its own
        // forbid_type.
        String feedByExt = forbidInfo.getFeed_back_ext();
        if (forbidInfo.getForbid_content().size() > 0) {
            String forbid_type = forbidInfo.getForbid_content().get(0).forbid_type;
            String forbid_text = forbidInfo.getForbid_content().get(0).forbid_text;
            textReason1.setVisibility(View.VISIBLE);
            textReason1.setText(forbid_text);
            textReason1.setOnClickListener(new LoginAwareClickListener() {
                @Override
                public void onLoggedIn(View v) {
                    // Feedback is sent with no callback, and the video is marked forbidden
                    // locally, so the overlay appears at once without a server reply.
                    MediaApi.requestFeedback(weiboContext, forbid_type, feedByExt, null);
                    video.setForbidden(true);
                    updateForbiddenState(video);
                    dislikeItem.dismiss();
                }

                @Override
                public void onNotLoggedIn(View v) {
                    Router.getInstance().build("login").navigate(weiboContext);
                    ToastUtils.showShort("请先登录");
                    dislikeItem.dismiss();
                }
            });
        }
        if (forbidInfo.getForbid_content().size() > 1) {
            // Same flow as the first reason, using the entry at index 1.
            String forbid_type = forbidInfo.getForbid_content().get(1).forbid_type;
            String forbid_text = forbidInfo.getForbid_content().get(1).forbid_text;
            textReason2.setVisibility(View.VISIBLE);
            textReason2.setText(forbid_text);
            textReason2.setOnClickListener(new LoginAwareClickListener() {
                @Override
                public void onLoggedIn(View v) {
                    MediaApi.requestFeedback(weiboContext, forbid_type, feedByExt, null);
                    video.setForbidden(true);
                    updateForbiddenState(video);
                    dislikeItem.dismiss();
                }

                @Override
                public void onNotLoggedIn(View v) {
                    Router.getInstance().build("login").navigate(weiboContext);
                    ToastUtils.showShort("请先登录");
                    dislikeItem.dismiss();
                }
            });
        }
        if (forbidInfo.getForbid_content().size() > 2) {
            // Same flow, using the entry at index 2.
            String forbid_type = forbidInfo.getForbid_content().get(2).forbid_type;
            String forbid_text = forbidInfo.getForbid_content().get(2).forbid_text;
            textReason3.setVisibility(View.VISIBLE);
            textReason3.setText(forbid_text);
            textReason3.setOnClickListener(new LoginAwareClickListener() {
                @Override
                public void onLoggedIn(View v) {
                    MediaApi.requestFeedback(weiboContext, forbid_type, feedByExt, null);
                    video.setForbidden(true);
                    updateForbiddenState(video);
                    dislikeItem.dismiss();
                }

                @Override
                public void onNotLoggedIn(View v) {
                    Router.getInstance().build("login").navigate(weiboContext);
                    ToastUtils.showShort("请先登录");
                    dislikeItem.dismiss();
                }
            });
        }
        if (forbidInfo.getForbid_content().size() > 3) {
            // Same flow, using the entry at index 3, the last one read.
            String forbid_type = forbidInfo.getForbid_content().get(3).forbid_type;
            String forbid_text = forbidInfo.getForbid_content().get(3).forbid_text;
            textReason4.setVisibility(View.VISIBLE);
            textReason4.setText(forbid_text);
            textReason4.setOnClickListener(new LoginAwareClickListener() {
                @Override
                public void onLoggedIn(View v) {
                    MediaApi.requestFeedback(weiboContext, forbid_type, feedByExt, null);
                    video.setForbidden(true);
                    updateForbiddenState(video);
                    dislikeItem.dismiss();
                }

                @Override
                public void onNotLoggedIn(View v) {
                    Router.getInstance().build("login").navigate(weiboContext);
                    ToastUtils.showShort("请先登录");
                    dislikeItem.dismiss();
                }
            });
        }
        return dislikeItem;
    }

    /**
     * Public so a holder can refresh the cell when a VideoInfo's forbidden flag changes; forbidden
     * shows the overlay and disables this view, otherwise it hides the overlay and re-enables the
     * view.
     */
    public void updateForbiddenState(VideoInfo video) {
        if (video.isForbidden()) {
            forbiddenText.setVisibility(VISIBLE);
            setEnabled(false);
        } else {
            forbiddenText.setVisibility(GONE);
            setEnabled(true);
        }
    }
}
