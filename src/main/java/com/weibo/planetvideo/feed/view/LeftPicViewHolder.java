/*
 * Binds a play-info entry to a row with the cover on the left and the title, author, play count,
 * duration, rank badge and an optional cover-tag label beside it. The row's root must be an
 * ExposedLinearLayout, which receives the video and context for exposure before the views are
 * filled. A null entry or null inner data hides the row, and tapping the row opens the video
 * through PageNavigator.
 */
package com.weibo.planetvideo.feed.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weibo.imageloader.ImageLoader;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.feed.model.feedrecommend.CoverTag;
import com.weibo.planetvideo.feed.model.star.FeedPlayInfoData;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.utils.AppHelper;
import com.weibo.planetvideo.framework.utils.DateUtils;
import com.weibo.planetvideo.framework.widget.pulltorefresh.WeiboViewHolder;
import com.weibo.planetvideo.utils.RankBadgeHelper;
import com.weibo.planetvideo.utils.channel.PageNavigator;

public class LeftPicViewHolder extends WeiboViewHolder {
    private ImageView coverImage;
    private TextView durationText;
    private ImageView video4kLabel;
    private TextView titleText;
    private TextView dateText;
    private TextView countText;
    private TextView rankText;

    public LeftPicViewHolder(View itemView) {
        super(itemView);
        coverImage = itemView.findViewById(R.id.item_left_pic_cover);
        durationText = itemView.findViewById(R.id.item_left_pic_time);
        titleText = itemView.findViewById(R.id.item_left_pic_desc);
        dateText = itemView.findViewById(R.id.item_left_pic_date);
        countText = itemView.findViewById(R.id.item_left_pic_count);
        rankText = itemView.findViewById(R.id.tv_left_pic_rank);
        video4kLabel = itemView.findViewById(R.id.video_4k_label);
    }

    public void bind(FeedPlayInfoData playInfo) {
        if (playInfo == null || playInfo.data == null) {
            itemView.setVisibility(View.GONE);
        } else {
            ((ExposedLinearLayout) itemView).setData(playInfo.data, getWeiboContext());

            itemView.setVisibility(View.VISIBLE);
            // With no cover the load is skipped, so the image view keeps whatever it showed
            // before.
            if (playInfo.data.getCover() != null) {
                ImageLoader.with(itemView.getContext())
                        .load(playInfo.data.getCover().getUrl())
                        .dontAnimate()
                        .placeholder(R.drawable.common_rec_loading_bg)
                        .into(coverImage);
            }

            CoverTag coverTag = playInfo.data.getCoverTag();
            // A null coverTag hides the label. The label shows only when
            // the tag is marked shown and has a non-empty image URL.
            if (coverTag != null) {
                String imgUrl = coverTag.getImgUrl();
                if (coverTag.isShown() && !TextUtils.isEmpty(imgUrl)) {
                    video4kLabel.setVisibility(View.VISIBLE);
                    ImageLoader.with(BaseApp.getApp()).load(imgUrl).dontAnimate().into(video4kLabel);
                } else {
                    video4kLabel.setVisibility(View.GONE);
                }
            } else {
                video4kLabel.setVisibility(View.GONE);
            }

            // The duration text is formatted from the origin duration in seconds.
            durationText.setText(DateUtils.formatDurationSeconds(playInfo.data.getOriginDuration()));
            titleText.setText(playInfo.data.getTitle());
            // The author's screen name goes into dateText; when the author or the name is missing,
            // dateText is left unchanged.
            if (playInfo.data.getAuthor() != null && !TextUtils.isEmpty(playInfo.data.getAuthor().getScreen_name())) {
                dateText.setText(playInfo.data.getAuthor().getScreen_name());
            }
            // The play count is formatted by AppHelper and followed by a fixed label.
            countText.setText(AppHelper.formatCount(playInfo.data.getPlayCount()) + "次观看");

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PageNavigator.openVideo(getWeiboContext(), playInfo.data);
                }
            });

            // The rank badge is refreshed from the video's ranking on every bind.
            RankBadgeHelper.setRankBadge(rankText, playInfo.data.getRanking());
        }
    }
}
