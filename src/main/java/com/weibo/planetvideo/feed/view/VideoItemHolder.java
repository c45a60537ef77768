/*
 * Binds one video row that is reused across several lists, with its text and actions chosen by a
 * source string. bindCover fills the cover, title, duration, author name, badge, progress bar and
 * tap-to-open action. bind then overrides the secondary line and, outside album lists, wires the
 * share icon to an action menu. The menu's second entry depends on the source: cancel collection,
 * remove from watch-later, delete from history, or add to watch-later. The tag passed to bind is
 * kept so a successful removal can find this row in the delegate's list and delete it.
 */
package com.weibo.planetvideo.feed.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weibo.imageloader.ImageLoader;
import com.weibo.imageloader.transform.RoundTransformation;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.account.util.LoginAwareClickListener;
import com.weibo.planetvideo.feed.adapter2.VideoInfoAdapter;
import com.weibo.planetvideo.feed.model.feedrecommend.Cover;
import com.weibo.planetvideo.feed.model.feedrecommend.CoverTag;
import com.weibo.planetvideo.feed.model.feedrecommend.PlayStartInfo;
import com.weibo.planetvideo.feed.model.feedrecommend.UserInfo;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.framework.base.AppProvider;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.common.network.target.MTarget;
import com.weibo.planetvideo.framework.utils.AppHelper;
import com.weibo.planetvideo.framework.utils.DateUtils;
import com.weibo.planetvideo.framework.utils.MediaApi;
import com.weibo.planetvideo.framework.utils.ToastUtils;
import com.weibo.planetvideo.framework.widget.pulltorefresh.WeiboViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.AdapterManager;
import com.weibo.planetvideo.utils.channel.PageNavigator;
import com.weibo.planetvideo.utils.dialog.ActionDialog;
import com.weibo.planetvideo.utils.share.ShareLauncher;

import java.util.ArrayList;
import java.util.List;

public class VideoItemHolder extends WeiboViewHolder {
    private ImageView avatarImage = null;
    private TextView titleView = null;
    private TextView timeView = null;
    private TextView durationView = null;
    private final View shareView;
    private ImageView label4kView;
    private AppProvider weiboContext;
    private View itemView;
    private ProgressBar progressBar;

    /**
     * Identifies this row in the delegate's list through indexOf in removeFromDelegate; null
     * disables removal.
     */
    private Object mTag;

    public VideoItemHolder(View view, AppProvider weiboContext) {
        super(view);
        avatarImage = (ImageView) view.findViewById(R.id.video_avatar_image);
        titleView = (TextView) view.findViewById(R.id.video_title);
        timeView = (TextView) view.findViewById(R.id.video_info_time);
        durationView = (TextView) view.findViewById(R.id.video_duration);
        shareView = view.findViewById(R.id.item_share);
        label4kView = (ImageView) view.findViewById(R.id.video_4k_label);
        this.weiboContext = weiboContext;
        this.itemView = view;
        progressBar = (ProgressBar) view.findViewById(R.id.pb_history_progress);
    }

    /**
     * source must be non-null, since equals is called on it.
     */
    public void bind(final VideoInfo videoInfo, int position, String source, Object tag) {
        mTag = tag;
        bindCover(videoInfo);
        // In album lists the secondary line shows the relative time, or the comment count when it
        // is above zero, and the share icon is hidden.
        if (source.equals(VideoInfoAdapter.sourceAlbum)) {
            timeView.setText(DateUtils.formatRelativeTime(videoInfo.getCreateTime()));
            if (videoInfo.getCommentsCount() > 0) {
                // A count of 0 keeps the time; any positive count replaces it.
                timeView.setText(AppHelper.formatCount(videoInfo.getCommentsCount()) + "条评论");
            }
            shareView.setVisibility(View.GONE);
        } else {
            UserInfo user = videoInfo.getAuthor();
            String nickName = user == null ? "" : user.getScreen_name();
            // Other lists show the author name, the same text bindCover already set.
            timeView.setText(nickName);
            // The lambda captures this bind's video, source and position for the menu.
            shareView.setOnClickListener((v) -> onShareClicked(videoInfo, source, position, v));
        }
    }

    private void onShareClicked(VideoInfo videoInfo, String source, int position, View v) {
        showMoreMenu(videoInfo, source, position);
    }

    private void bindCover(VideoInfo videoInfo) {
        // A null video leaves every cover-related view as it was.
        if (videoInfo == null) {
            return;
        }
        durationView.setText(DateUtils.formatDurationSeconds(videoInfo.getOriginDuration()));
        if (TextUtils.isEmpty(videoInfo.getTitle())) {
            titleView.setText(R.string.a_mysterious_video);
        } else {
            titleView.setText(videoInfo.getTitle());
        }
        UserInfo user = videoInfo.getAuthor();
        String nickName = user == null ? "" : user.getScreen_name();
        timeView.setText(nickName);

        Cover cover = videoInfo.getCover();
        // Same loading chain as the other video cards, with a corner radius of 4.
        if (cover != null && !TextUtils.isEmpty(cover.getUrl())) {
            ImageLoader.with(weiboContext.getSourceContext()).load(cover.getUrl())
                .placeholder(R.drawable.common_rec_loading_bg)
                .transform(new com.bumptech.glide.load.Transformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new RoundTransformation(4)})
                .centerCrop().into(avatarImage);
        } else {
            // Clearing the drawable stops a recycled row from keeping the previous cover.
            avatarImage.setImageDrawable(null);
            avatarImage.setBackgroundResource(R.color.c_a3a3a3);
        }

        CoverTag coverTag = videoInfo.getCoverTag();
        if (coverTag != null) {
            String imgUrl = coverTag.getImgUrl();
            boolean isShown = coverTag.isShown();
            // The badge is visible only when the tag is flagged as shown and has an image URL;
            // otherwise it is hidden.
            if (isShown && !TextUtils.isEmpty(imgUrl)) {
                label4kView.setVisibility(View.VISIBLE);
                ImageLoader.with(BaseApp.getApp()).load(imgUrl).centerCrop().into(label4kView);
            } else {
                label4kView.setVisibility(View.GONE);
            }
        } else {
            label4kView.setVisibility(View.GONE);
        }
        // Reattached on each bind so the tap opens the current video.
        itemView.setOnClickListener((v) -> openVideo(videoInfo, v));
        PlayStartInfo playInfo = videoInfo.getPlayStartInfo();
        if (playInfo != null && playInfo.getPlayStartTime() > 0) {
            progressBar.setVisibility(View.VISIBLE);
            // Truncated percentage of start time over origin duration; 45 out of 180 gives 25.
            int per = (int) (playInfo.getPlayStartTime() * 1.0 / videoInfo.getOriginDuration() * 100);
            progressBar.setProgress(per);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void openVideo(VideoInfo video, View view) {
        PageNavigator.openVideo(getWeiboContext(), video);
    }

    private void showMoreMenu(final VideoInfo videoInfo, final String source, int position) {
        List<ActionDialog.ActionItem> actionItems = new ArrayList<>();
        // Share is always the first entry, whatever the source.
        actionItems.add(new ActionDialog.ActionItem(BaseApp.getApp().getString(R.string.share), (v) -> shareVideo(videoInfo, v)));

        // Exact string matches pick the second entry; any source other than "favorite", "later" or
        // "history" falls through to the add-to-watch-later entry.
        if ("favorite".equals(source)) {
            actionItems
                .add(new ActionDialog.ActionItem(BaseApp.getApp().getString(R.string.cancel_the_collection), (v) -> removeFromLaterWatch(videoInfo, v)));
        } else if ("later".equals(source)) {
            actionItems.add(new ActionDialog.ActionItem(BaseApp.getApp().getString(R.string.delete_from_later_watch_list), new LoginAwareClickListener() {
                @Override
                public void onLoggedIn(View v) {
                    // false asks for removal. This branch passes the play history id as the second
                    // identifier, whereas the favorite branch's removeFromLaterWatch passes the
                    // mid as a string.
                    MediaApi.requestWatchLater(getWeiboContext(), videoInfo.getMediaId(), videoInfo.getPlayHistoryId(), false,
                        new MTarget<Object>() {
                            @Override
                            public void onRequestSuccess(Object result) {
                                super.onRequestSuccess(result);
                                // The row is removed from the list before the success toast is
                                // shown.
                                removeFromDelegate();
                                ToastUtils.showShortRes(R.string.operation_success);
                            }

                            @Override
                            public void onFailure(Exception e) {
                                super.onFailure(e);
                                ToastUtils.showShortRes(R.string.operation_failure);
                            }
                        });
                }
            }));
        } else if ("history".equals(source)) {
            actionItems
                .add(new ActionDialog.ActionItem(BaseApp.getApp().getString(R.string.delete), (v) -> deleteFromHistory(videoInfo, v)));
        } else {
            actionItems.add(new ActionDialog.ActionItem(BaseApp.getApp().getString(R.string.add_to_later_watch_list), new LoginAwareClickListener() {
                @Override
                public void onLoggedIn(View v) {
                    // true asks for the video to be added; nothing is removed from the list on
                    // success.
                    MediaApi.requestWatchLater(getWeiboContext(), videoInfo.getMediaId(), videoInfo.getPlayHistoryId(), true,
                        new MTarget<Object>() {
                            @Override
                            public void onRequestSuccess(Object result) {
                                super.onRequestSuccess(result);
                                ToastUtils.showShortRes(R.string.add_success);
                            }

                            @Override
                            public void onFailure(Exception e) {
                                super.onFailure(e);
                                ToastUtils.showShortRes(R.string.add_failed);
                            }
                        });
                }
            }));
        }

        // The dialog is built on the source context of the holder's weibo context.
        ActionDialog dialog = new ActionDialog(getWeiboContext().getSourceContext(), actionItems);
        dialog.show();
    }

    private void shareVideo(VideoInfo videoInfo, View view) {
        ShareLauncher.shareVideo(getWeiboContext().getSourceContext(), videoInfo, 0);
    }

    private void removeFromLaterWatch(VideoInfo videoInfo, View view) {
        // The mid is converted to a string and passed as the second identifier.
        MediaApi.requestWatchLater(getWeiboContext(), videoInfo.getMediaId(), String.valueOf(videoInfo.getMid()), false,
            new MTarget<Object>() {
                @Override
                public void onRequestSuccess(Object result) {
                    super.onRequestSuccess(result);
                    removeFromDelegate();
                    ToastUtils.showShortRes(R.string.operation_success);
                }

                @Override
                public void onFailure(Exception e) {
                    super.onFailure(e);
                    ToastUtils.showShortRes(R.string.operation_failure);
                }
            });
    }

    private void deleteFromHistory(VideoInfo videoInfo, View view) {
        MediaApi.deletePlayHistory(getWeiboContext(), videoInfo.getMediaId(), videoInfo.getPlayHistoryId(), false,
            new MTarget<Object>() {
                @Override
                public void onRequestSuccess(Object result) {
                    super.onRequestSuccess(result);
                    // A successful delete removes the row, as the watch-later removals do.
                    removeFromDelegate();
                    ToastUtils.showShortRes(R.string.delete_success);
                }

                @Override
                public void onFailure(Exception e) {
                    super.onFailure(e);
                    ToastUtils.showShortRes(R.string.delete_failed);
                }
            });
    }

    private void removeFromDelegate(){
        // Without a tag there is nothing to match, so no row is removed.
        if (mTag == null) {
            return;
        }
        AdapterManager.Editor editor = getDelegate().edit();
        // A tag no longer in the list gives a negative index and nothing happens; index 3 removes
        // item 3 and notifies only that slot.
        int index = editor.indexOf(mTag);
        if (index >= 0) {
            editor.removeAt(index);
            editor.notifyItemRemoved(index);
        }
    }
}
