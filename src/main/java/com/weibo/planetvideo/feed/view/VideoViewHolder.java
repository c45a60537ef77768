/*
 * Binds a VideoInfo to a feed video card: cover, optional cover-tag label, duration, title,
 * author, play count with relative creation time, and recommend tags. When the root is an
 * ExposedLinearLayout it receives the data for exposure before the null check, so a null video
 * still reaches it. Tapping the card opens the video through PageNavigator, and the more button
 * opens VideoActionDialog with an inflater created on the first bind.
 */
package com.weibo.planetvideo.feed.view;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weibo.imageloader.ImageLoader;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.feed.model.feedrecommend.Cover;
import com.weibo.planetvideo.feed.model.feedrecommend.CoverTag;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.utils.AppHelper;
import com.weibo.planetvideo.framework.utils.DateUtils;
import com.weibo.planetvideo.framework.widget.pulltorefresh.WeiboViewHolder;
import com.weibo.planetvideo.utils.channel.PageNavigator;
import com.weibo.planetvideo.utils.dialog.VideoActionDialog;
import com.weibo.planetvideo.widgets.TagContainerView;

public class VideoViewHolder extends WeiboViewHolder {


    private ImageView coverImage;
    private TextView durationText;
    private TextView titleText;
    private TagContainerView tagContainer;
    private TextView authorText;
    private TextView viewCountText;
    private ImageView moreButton;
    private ImageView video4kLabel;

    private LayoutInflater inflater;

    public VideoViewHolder(View itemView) {
        super(itemView);

        coverImage = itemView.findViewById(R.id.iv_video_cover);
        durationText = itemView.findViewById(R.id.tv_video_duration);
        titleText = itemView.findViewById(R.id.tv_video_title);
        tagContainer = itemView.findViewById(R.id.ll_video_tag);
        authorText = itemView.findViewById(R.id.tv_hot_author_name);
        viewCountText = itemView.findViewById(R.id.tv_hot_video_view_count);
        moreButton = itemView.findViewById(R.id.iv_menu_more);
        video4kLabel = itemView.findViewById(R.id.video_4k_label);
    }

    public void bind(VideoInfo videoInfo) {
        // Created once per holder from the source context and kept for the action dialog.
        if (inflater == null) {
            inflater = LayoutInflater.from(getWeiboContext().getSourceContext());
        }

        if (itemView instanceof ExposedLinearLayout) {
            ((ExposedLinearLayout) itemView).setData(videoInfo, getWeiboContext());
        }

        if (videoInfo == null) {
            itemView.setVisibility(View.GONE);
        } else {
            itemView.setVisibility(View.VISIBLE);

            Cover cover = videoInfo.getCover();
            // A missing cover does not skip the load; an empty URL string is passed to the loader
            // instead.
            String coverUri =  cover != null ? cover.getUrl() : "";
            ImageLoader.with(BaseApp.getApp())
                    .load(coverUri)
                    .placeholder(R.drawable.common_rec_loading_bg)
                    .dontAnimate()
                    .into(coverImage);

            final CoverTag coverTag = videoInfo.getCoverTag();
            // A null coverTag hides the label. The label
            // shows only when the tag is marked shown and has a URL.
            if (coverTag != null) {
                final String imgUrl = coverTag.getImgUrl();
                if (coverTag.isShown() && !TextUtils.isEmpty(imgUrl)) {
                    video4kLabel.setVisibility(View.VISIBLE);
                    ImageLoader.with(BaseApp.getApp()).load(imgUrl).dontAnimate().into(video4kLabel);
                } else {
                    video4kLabel.setVisibility(View.GONE);
                }
            } else {
                video4kLabel.setVisibility(View.GONE);
            }

            String durationString = DateUtils.formatDurationSeconds(videoInfo.getOriginDuration());
            durationText.setText(durationString);
            // An empty or null title falls back to the a_mysterious_video string resource.
            if (TextUtils.isEmpty(videoInfo.getTitle())) {
                titleText.setText(R.string.a_mysterious_video);
            } else {
                titleText.setText(videoInfo.getTitle());
            }
            // With no author, authorText is cleared.
            if (videoInfo.getAuthor() != null) {
                // The author branch sets the text in both cases, so a recycled card never keeps an
                // earlier author name.
                authorText.setText(videoInfo.getAuthor().getScreen_name());
            } else {
                authorText.setText("");
            }
            // The text is the formatted play count, a fixed separator label, and then the relative
            // time formatted from the creation time.
            viewCountText.setText(AppHelper.formatCount(videoInfo.getPlayCount()) + "次观看 · " + DateUtils.formatRelativeTime(videoInfo.getCreateTime()));

            // With no recommend tags, setData hides the container.
            tagContainer.setData(videoInfo.getRecommendTag());
            // Both listeners capture this bind's videoInfo, replacing those from earlier binds of
            // the recycled holder.
            moreButton.setOnClickListener(view -> onMoreClick(videoInfo, view));
            itemView.setOnClickListener(view -> onItemClick(videoInfo, view));
        }
    }

    private void onMoreClick(VideoInfo videoInfo, View view) {
        VideoActionDialog.getInstance().show(inflater, getWeiboContext(), videoInfo);
    }

    private void onItemClick(VideoInfo videoInfo, View view) {
        openVideo(videoInfo);
    }

    private void openVideo(VideoInfo videoInfo) {
        // Returns without navigating when the video is null.
        if (videoInfo == null) return;
        PageNavigator.openVideo(getWeiboContext(), videoInfo);
    }
}
