/*
 * Renders one VideoInfo as a large video card and handles its taps. bind fills the cover,
 * duration, title, author, cover-tag label, a combined time, comment and like line, the first
 * recommend tag and a watch-history progress bar. It then wires clicks: the card opens the video,
 * the avatar and the name open the author's profile, and the more icon builds an ActionDialog.
 * Dialog items are inflated with the inflater that bind creates on first use, so no dialog item
 * can be built before a bind. Watch later, report and dislike check login first, and a chosen
 * dislike reason sends feedback and removes the video from the list through the adapter's editor.
 */
package com.weibo.planetvideo.feed.adapter2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weibo.imageloader.ImageLoader;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.account.util.LoginAwareClickListener;
import com.weibo.planetvideo.feed.model.feedrecommend.Cover;
import com.weibo.planetvideo.feed.model.feedrecommend.CoverTag;
import com.weibo.planetvideo.feed.model.feedrecommend.ForbidInfo;
import com.weibo.planetvideo.feed.model.feedrecommend.PlayStartInfo;
import com.weibo.planetvideo.feed.model.feedrecommend.UserInfo;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoTag;
import com.weibo.planetvideo.feed.page.HomePage;
import com.weibo.planetvideo.feed.view.ExposedLinearLayout;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.common.config.ConfigRegistry;
import com.weibo.planetvideo.framework.common.config.impl.FeatureConfig;
import com.weibo.planetvideo.framework.common.network.target.MTarget;
import com.weibo.planetvideo.framework.route.Router;
import com.weibo.planetvideo.framework.utils.AppHelper;
import com.weibo.planetvideo.framework.utils.DateUtils;
import com.weibo.planetvideo.framework.utils.KeyboardUtils;
import com.weibo.planetvideo.framework.utils.MediaApi;
import com.weibo.planetvideo.framework.utils.ToastUtils;
import com.weibo.planetvideo.framework.widget.pulltorefresh.WeiboViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.AdapterManager;
import com.weibo.planetvideo.utils.SpamReportHelper;
import com.weibo.planetvideo.utils.channel.PageNavigator;
import com.weibo.planetvideo.utils.dialog.ActionDialog;
import com.weibo.planetvideo.utils.share.ShareLauncher;
import com.weibo.planetvideo.widgets.TagContainerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 大视频 Holder
 */
public class LargeVideoHolder extends WeiboViewHolder {
    /**
     * View references looked up once in the constructor and reused on every bind as the holder is
     * recycled.
     */
    private ImageView coverView;
    private TextView durationView;
    private TextView titleView;

    private ImageView avatarView;
    private TextView nameView;
    private TextView playCountView;
    private TextView groupTextView;
    private ImageView moreView;
    private ImageView label4k;
    private TagContainerView tagContainer;
    private LinearLayout doubleTagLayout;
    private ProgressBar historyProgress;
    /**
     * Created on the first bind from the weibo context's source context and then kept; the dialog
     * item builders inflate with it.
     */
    private LayoutInflater inflater;


    /**
     * The item view must contain every id below, and its root must be an ExposedLinearLayout
     * because bind casts itemView to that type.
     */
    public LargeVideoHolder(View itemView) {
        super(itemView);
        coverView = itemView.findViewById(R.id.iv_large_video_cover);
        durationView = itemView.findViewById(R.id.tv_large_video_duration);
        titleView = itemView.findViewById(R.id.tv_large_video_title);
        avatarView = itemView.findViewById(R.id.iv_large_video_avatar);
        nameView = itemView.findViewById(R.id.tv_large_video_name);
        playCountView = itemView.findViewById(R.id.tv_large_video_play_count);
        groupTextView = itemView.findViewById(R.id.tv_large_video_group_text);
        moreView = itemView.findViewById(R.id.iv_large_video_more);
        label4k = itemView.findViewById(R.id.video_4k_label);
        tagContainer = itemView.findViewById(R.id.ll_video_tag);
        doubleTagLayout = itemView.findViewById(R.id.double_tag_layout);
        historyProgress = itemView.findViewById(R.id.pb_history_progress);
    }

    // 绑定数据
    public void bind(VideoInfo videoInfo, boolean hasThreshold, HomePage.HomeTabType type, int curInteger) {

        // The inflater is set up before the null check, so even a bind with no video leaves it
        // ready.
        if (inflater == null) {
            inflater = LayoutInflater.from(getWeiboContext().getSourceContext());
        }
        // A null video collapses the whole row and returns before any other view or listener is
        // touched.
        if (videoInfo == null) {
            itemView.setVisibility(View.GONE);
            return;
        }
        // With a threshold, the exposure layout gets the extra "1" argument; otherwise the
        // two-argument overload is used.
        if (hasThreshold) {
            ((ExposedLinearLayout) itemView).setData(videoInfo, getWeiboContext(), "1");
        } else {
            ((ExposedLinearLayout) itemView).setData(videoInfo, getWeiboContext());
        }
        // Visibility is restored explicitly because a recycled holder may have been collapsed by
        // an earlier null bind.
        itemView.setVisibility(View.VISIBLE);

        // 时长
        durationView.setText(DateUtils.formatDurationSeconds(videoInfo.getOriginDuration()));

        // 封面
        String coverUrl = "";
        // Without a cover the URL stays empty, and the load is still issued with the loading
        // placeholder.
        Cover cover = videoInfo.getCover();
        if (cover != null) {
            coverUrl = cover.getUrl();
        }
        ImageLoader.with(BaseApp.getApp())
                .load(coverUrl)
                .placeholder(R.drawable.common_rec_loading_bg)
                .skipCache()
                .into(coverView);

        // 用户头像、昵称
        String userAvatarUrl = "";
        // With no author the name is cleared, so a recycled row does not keep the previous
        // author's name, and the avatar URL stays empty.
        if (videoInfo.getAuthor() != null) {
            userAvatarUrl = videoInfo.getAuthor().getAvatar_hd();
            nameView.setText(videoInfo.getAuthor().getScreen_name());
        } else {
            nameView.setText("");
        }
        CoverTag coverTag = videoInfo.getCoverTag();
        // The label shows only when a cover tag exists, reports itself as shown and has a
        // non-empty image URL. Every other case hides it, which also resets a recycled row.
        if (coverTag != null) {
            String imgUrl = coverTag.getImgUrl();
            if (coverTag.isShown() && !TextUtils.isEmpty(imgUrl)) {
                label4k.setVisibility(View.VISIBLE);
                ImageLoader.with(BaseApp.getApp())
                        .load(imgUrl)
                        .skipCache()
                        .into(label4k);
            } else {
                label4k.setVisibility(View.GONE);
            }
        } else {
            label4k.setVisibility(View.GONE);
        }

        ImageLoader.with(BaseApp.getApp())
                .load(userAvatarUrl)
                .skipCache()
                .placeholder(R.drawable.login_head_log_out) //默认图
                .into(avatarView);

        // 标题
        if (TextUtils.isEmpty(videoInfo.getTitle())) {
            // A null or empty title falls back to the a_mysterious_video string resource.
            titleView.setText(R.string.a_mysterious_video);
        } else {
            titleView.setText(videoInfo.getTitle());
        }

        // 播放数量
        playCountView.setText(AppHelper.formatCount(videoInfo.getPlayCount()));

        // 组合信息 如：2小时前  2条评论  2次赞
        StringBuilder groupTextBuilder = new StringBuilder();
        // Builds the info line in order: the relative creation time (left out on the RECOMMEND
        // tab), then comments, then likes, each added through appendSeparated.
        if (type != HomePage.HomeTabType.RECOMMEND) {
            groupTextBuilder.append(DateUtils.formatRelativeTime(videoInfo.getCreateTime())); //create time
        }

        // In threshold mode, comments appear only when the count reaches the configured threshold
        // and is above zero, and likes are never added. Example: a threshold of 10 with 9 comments
        // adds nothing. With the default threshold of 0, a count of 0 is still dropped by the
        // second test.
        if (hasThreshold) {
            int realThreshold = getCommentsThreshold();
            if (videoInfo.getCommentsCount() >= realThreshold && videoInfo.getCommentsCount() > 0) {
                AppHelper.appendSeparated(groupTextBuilder,
                        AppHelper.formatCount(videoInfo.getCommentsCount()).concat("条评论")); //comment count
            }
        } else {
            // Without a threshold, comments appear when above zero, and likes are added even at
            // zero on every tab except FOLLOW. Example: FOLLOW with 3 comments gives the creation
            // time, then the formatted 3 with 条评论, and no like count.
            if (videoInfo.getCommentsCount() > 0) {
                AppHelper.appendSeparated(groupTextBuilder,
                        AppHelper.formatCount(videoInfo.getCommentsCount()).concat("条评论"));
            }
            if (type != HomePage.HomeTabType.FOLLOW) {
                //关注tab不显示 次赞
                AppHelper.appendSeparated(groupTextBuilder,
                        AppHelper.formatCount(videoInfo.getAttitudesCount()).concat("次赞"));
            }
        }
        groupTextView.setText(groupTextBuilder);

        //显示控制
        if (groupTextBuilder.length() > 0) {
            groupTextView.setVisibility(View.VISIBLE);
        } else {
            groupTextView.setVisibility(View.GONE);
        }

        // 控件绑定 event
        moreView.setOnClickListener(v -> onMoreClick(videoInfo, hasThreshold, v));
        itemView.setOnClickListener(v -> onItemClick(videoInfo, v));
        avatarView.setOnClickListener(v -> onAvatarClick(videoInfo, v));
        nameView.setOnClickListener(v -> onNameClick(videoInfo, v));

        // Only the first recommend tag is shown, given 144dp converted to pixels; with no tag the
        // container is hidden.
        VideoTag videoInfoTag = videoInfo.getFirstRecommendVideoTag(0);
        if (videoInfoTag == null) {
            tagContainer.setVisibility(View.GONE);
        } else {
            tagContainer.setVisibility(View.VISIBLE);
            tagContainer.setData(videoInfoTag, KeyboardUtils.dpToPx(144.0F));
        }
        // This must run after both visibilities above are settled: the shared row hides only when
        // the tag container and the info line are both gone.
        if (tagContainer.getVisibility() == View.GONE && groupTextView.getVisibility() == View.GONE) {
            doubleTagLayout.setVisibility(View.GONE);
        } else {
            doubleTagLayout.setVisibility(View.VISIBLE);
        }

        // Progress is the start time as a percentage of the original duration, truncated to int,
        // so 30 of 120 gives 25. A zero duration makes the double division infinite, and the cast
        // yields Integer.MAX_VALUE. With no start info, or a start time of 0, the bar is hidden.
        PlayStartInfo startInfo = videoInfo.getPlayStartInfo();
        if (startInfo != null && startInfo.getPlayStartTime() > 0) {
            historyProgress.setVisibility(View.VISIBLE);
            double progress = (startInfo.getPlayStartTime() * 1.0 / videoInfo.getOriginDuration()) * 100;
            historyProgress.setProgress((int) progress);
        } else {
            historyProgress.setVisibility(View.GONE);
        }
    }

    /**
     * The more click passes hasThreshold on because it decides which items the dialog gets.
     */
    private void onMoreClick(VideoInfo videoInfo, boolean hasThreshold, View v) {
        showMoreDialog(videoInfo, hasThreshold);
    }

    private void onItemClick(VideoInfo videoInfo, View v) {
        openVideoDetail(videoInfo);
    }

    /**
     * Avatar and name both open the same profile page, and a missing author makes the click do
     * nothing.
     */
    private void onAvatarClick(VideoInfo videoInfo, View v) {
        openUserProfile(videoInfo.getAuthor());
    }

    private void onNameClick(VideoInfo videoInfo, View v) {
        openUserProfile(videoInfo.getAuthor());
    }

    // 获取评论门槛值
    private int getCommentsThreshold() {
        // Reads the int "comments_count" from config 3 with a default of 0, so with no value set
        // the threshold test in bind reduces to the count being above zero. The returned config
        // must be a FeatureConfig for the cast to hold.
        return ((FeatureConfig) AppCore.getInstance().getService(ConfigRegistry.class)
                .getConfig(3)).getInt("comments_count", 0);
    }

    // 打开用户主页
    private void openUserProfile(UserInfo user) {
        if (user == null) {
            return;
        }
        // Starts from the holder's statistics arguments and adds the author, serialized under
        // "user", before opening the profile page.
        Bundle arguments = getStatisticsInfoArgs();
        arguments.putSerializable("user", user);
        PageNavigator.openUserProfilePage(arguments);
    }

    // 打开视频详情页
    private void openVideoDetail(VideoInfo videoInfo) {
        if (videoInfo == null) {
            return;
        }

        PageNavigator.openVideo(getWeiboContext(), videoInfo);
    }

    // 显示更多对话框
    private void showMoreDialog(VideoInfo videoInfo, boolean hasThreshold) {
        // Threshold mode lists watch later, share and report in that order; otherwise only share,
        // then watch later. A dislike item is appended last in both modes whenever forbid info is
        // present, which createDislikeItem relies on.
        List<ActionDialog.ActionItem> items = new ArrayList<>();
        if (hasThreshold) {
            items.add(createWatchLaterItem(videoInfo));
            items.add(createShareItem(videoInfo));
            items.add(createReportItem(videoInfo));
        } else {
            items.add(createShareItem(videoInfo));
            items.add(createWatchLaterItem(videoInfo));
        }
        if (videoInfo.getForbidInfo() != null) {
            items.add(createDislikeItem(videoInfo));
        }
        new ActionDialog(getWeiboContext().getSourceContext(), items).show();
    }

    // 创建稍后观看
    private ActionDialog.ActionItem createWatchLaterItem(VideoInfo videoInfo) {
        // Uses the inflater field, which bind has already set before this listener could fire.
        FrameLayout frameLayout = (FrameLayout) inflater.inflate(R.layout.simple_dialog_item_left, null);

        ActionDialog.ActionItem item = new ActionDialog.ActionItem(frameLayout);
        TextView textView = frameLayout.findViewById(R.id.simple_dialog_item_text);
        textView.setText(R.string.add_to_later_watch_list);
        // The login-aware listener splits the tap: a logged-in user sends the watch-later request,
        // and a logged-out user is routed to login. Both paths dismiss the item.
        textView.setOnClickListener(new LoginAwareClickListener() {
            @Override
            public void onLoggedIn(View v) {
                // The request carries the media id, the play-history id and true. The item is
                // dismissed right away, and only the toast reports the later success or failure.
                MediaApi.requestWatchLater(getWeiboContext(),
                        videoInfo.getMediaId(), videoInfo.getPlayHistoryId(), true,
                        new MTarget<Object>() {
                            @Override
                            public void onRequestSuccess(Object response) {
                                super.onRequestSuccess(response);
                                ToastUtils.showShort("添加成功");
                            }

                            @Override
                            public void onFailure(Exception e) {
                                super.onFailure(e);
                                ToastUtils.showShort("添加失败");
                            }

                        });
                item.dismiss();
            }

            @Override
            public void onNotLoggedIn(View v) {
                Router.getInstance().build("login").navigate(getWeiboContext());
                ToastUtils.showShort("请先登录");
                item.dismiss();
            }
        });
        return item;
    }

    // 创建分享
    private ActionDialog.ActionItem createShareItem(VideoInfo videoInfo) {
        FrameLayout frameLayout = (FrameLayout) inflater.inflate(R.layout.simple_dialog_item_left, null);

        ActionDialog.ActionItem item = new ActionDialog.ActionItem(frameLayout);
        TextView textView = frameLayout.findViewById(R.id.simple_dialog_item_text);
        textView.setText(R.string.share);
        // Share needs no login; it launches sharing with the source context and then dismisses the
        // item.
        textView.setOnClickListener(v -> onShareClick(videoInfo, item, v));
        return item;
    }

    private void onShareClick(VideoInfo videoInfo, ActionDialog.ActionItem item, View v) {
        ShareLauncher.shareVideo(getWeiboContext().getSourceContext(), videoInfo, 0);
        item.dismiss();
    }

    // 创建举报
    private ActionDialog.ActionItem createReportItem(VideoInfo videoInfo) {
        FrameLayout frameLayout = (FrameLayout) inflater.inflate(R.layout.simple_dialog_item_left, null);

        ActionDialog.ActionItem item = new ActionDialog.ActionItem(frameLayout);
        TextView textView = frameLayout.findViewById(R.id.simple_dialog_item_text);
        textView.setText("投诉");
        textView.setOnClickListener(new LoginAwareClickListener() {
            @Override
            public void onLoggedIn(View v) {
                // The report is filed by the numeric mid converted to a string, with type 1.
                long mid = videoInfo.getMid();
                SpamReportHelper.reportSpam(getWeiboContext(), String.valueOf(mid), 1);
                item.dismiss();
            }

            @Override
            public void onNotLoggedIn(View v) {
                Router.getInstance().build("login").navigate(getWeiboContext());
                ToastUtils.showShort("请先登录");
                item.dismiss();
            }
        });
        return item;
    }

    //创建不喜欢
    private ActionDialog.ActionItem createDislikeItem(VideoInfo videoInfo) {
        // Fills up to four reason views from forbid_content entries 0 to 3. Entries past the
        // fourth get no view, and views without an entry are left as the layout defines them.
        // forbidInfo is non-null here because showMoreDialog only adds this item in that case, but
        // its forbid_content list must also be non-null.
        FrameLayout frameLayout = (FrameLayout) inflater.inflate(R.layout.simple_dialog_item_dislike_with_icon, null);

        ActionDialog.ActionItem item = new ActionDialog.ActionItem(frameLayout);

        TextView dislikeReason1;
        TextView dislikeReason2;
        TextView dislikeReason3;
        TextView dislikeReason4;
        dislikeReason1 = frameLayout.findViewById(R.id.dislike_reason_1);
        dislikeReason2 = frameLayout.findViewById(R.id.dislike_reason_2);
        dislikeReason3 = frameLayout.findViewById(R.id.dislike_reason_3);
        dislikeReason4 = frameLayout.findViewById(R.id.dislike_reason_4);

        ForbidInfo forbidInfo = videoInfo.getForbidInfo();
        // One feedback extension string is shared by all four reasons; only the forbid type
        // differs from reason to reason.
        String feedBackExt = forbidInfo.getFeed_back_ext();

        if (forbidInfo.getForbid_content().size() > 0) {
            // Type and text are copied into effectively final locals so the anonymous listener can
            // capture them.
            String forbid_type0 = forbidInfo.getForbid_content().get(0).forbid_type;
            String forbid_text0 = forbidInfo.getForbid_content().get(0).forbid_text;
            dislikeReason1.setVisibility(View.VISIBLE);
            dislikeReason1.setText(forbid_text0);
            dislikeReason1.setOnClickListener(new LoginAwareClickListener() {
                @Override
                public void onLoggedIn(View v) {
                    // Feedback goes out with no callback, and the video is removed from the list
                    // at once without waiting for the server.
                    MediaApi.requestFeedback(getWeiboContext(),
                            forbid_type0, feedBackExt, null);
                    dislikeVideo(videoInfo);
                    item.dismiss();
                }

                @Override
                public void onNotLoggedIn(View v) {
                    Router.getInstance().build("login").navigate(getWeiboContext());
                    ToastUtils.showShort("请先登录");
                    item.dismiss();
                }
            });
        }
        // The second to fourth reasons repeat the first reason's wiring, using entries 1, 2 and 3.
        if (forbidInfo.getForbid_content().size() > 1) {
            String forbid_type1 = forbidInfo.getForbid_content().get(1).forbid_type;
            String forbid_text1 = forbidInfo.getForbid_content().get(1).forbid_text;

            dislikeReason2.setVisibility(View.VISIBLE);
            dislikeReason2.setText(forbid_text1);
            dislikeReason2.setOnClickListener(new LoginAwareClickListener() {
                @Override
                public void onLoggedIn(View v) {
                    MediaApi.requestFeedback(getWeiboContext(),
                            forbid_type1, feedBackExt, null);
                    dislikeVideo(videoInfo);
                    item.dismiss();
                }

                @Override
                public void onNotLoggedIn(View v) {
                    Router.getInstance().build("login").navigate(getWeiboContext());
                    ToastUtils.showShort("请先登录");
                    item.dismiss();
                }
            });
        }
        if (forbidInfo.getForbid_content().size() > 2) {
            String forbid_type2 = forbidInfo.getForbid_content().get(2).forbid_type;
            String forbid_text2 = forbidInfo.getForbid_content().get(2).forbid_text;

            dislikeReason3.setVisibility(View.VISIBLE);
            dislikeReason3.setText(forbid_text2);
            dislikeReason3.setOnClickListener(new LoginAwareClickListener() {
                @Override
                public void onLoggedIn(View v) {
                    MediaApi.requestFeedback(getWeiboContext(),
                            forbid_type2, feedBackExt, null);
                    dislikeVideo(videoInfo);
                    item.dismiss();
                }

                @Override
                public void onNotLoggedIn(View v) {
                    Router.getInstance().build("login").navigate(getWeiboContext());
                    ToastUtils.showShort("请先登录");
                    item.dismiss();
                }
            });
        }
        if (forbidInfo.getForbid_content().size() > 3) {
            String forbid_type3 = forbidInfo.getForbid_content().get(3).forbid_type;
            String forbid_text3 = forbidInfo.getForbid_content().get(3).forbid_text;

            dislikeReason4.setVisibility(View.VISIBLE);
            dislikeReason4.setText(forbid_text3);
            dislikeReason4.setOnClickListener(new LoginAwareClickListener() {
                @Override
                public void onLoggedIn(View v) {
                    MediaApi.requestFeedback(getWeiboContext(),
                            forbid_type3, feedBackExt, null);
                    dislikeVideo(videoInfo);
                    item.dismiss();
                }

                @Override
                public void onNotLoggedIn(View v) {
                    Router.getInstance().build("login").navigate(getWeiboContext());
                    ToastUtils.showShort("请先登录");
                    item.dismiss();
                }
            });
        }

        return item;
    }

    private void dislikeVideo(VideoInfo videoInfo) {
        // Looks the video up in the adapter's current data through an editor. A negative index
        // means it is no longer there, for example if it was already removed, and then nothing is
        // removed and no toast shows.
        AdapterManager.Editor editor = getDelegate().edit();
        int pos = editor.indexOf(videoInfo);
        if (pos >= 0) {
            editor.removeAt(pos);
            // The notification uses the same index as the removal, so the list updates only that
            // row.
            editor.notifyItemRemoved(pos);
            ToastUtils.showShort("将减少此类内容推荐");
        }
    }
}
