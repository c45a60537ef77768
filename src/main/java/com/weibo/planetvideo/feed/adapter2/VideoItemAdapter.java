/*
 * Binds VideoInfo rows in an album list. Each row gets its duration, title and cover image, plus
 * an optional corner label, then a click that opens the video and an exposure listener keyed by
 * media id. The constructor stores a RecommendData and an AppProvider in fields, while binding and
 * clicks use the delegate's own context.
 */
package com.weibo.planetvideo.feed.adapter2;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.weibo.imageloader.ImageLoader;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.feed.model.feedrecommend.CoverTag;
import com.weibo.planetvideo.feed.model.feedrecommend.RecommendData;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.feed.view.UserAlbumItemParent;
import com.weibo.planetvideo.framework.base.AppProvider;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.widget.pulltorefresh.WeiboViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.ItemViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.LayoutDelegate;
import com.weibo.planetvideo.framework.utils.DateUtils;
import com.weibo.planetvideo.utils.channel.PageNavigator;
import com.weibo.planetvideo.video.pairs.NamedValue;

public class VideoItemAdapter extends LayoutDelegate {
    private RecommendData recommendData;
    private AppProvider weiboContext;

    public VideoItemAdapter(RecommendData recommendData, AppProvider weiboContext) {
        this.recommendData = recommendData;
        this.weiboContext = weiboContext;
    }

    @Override
    protected void onBindViewHolder(Object object, WeiboViewHolder holder, int position) {
        bindVideoItem((VideoInfo) object, (ItemViewHolder) holder, position);
    }

    @Override
    public Class getModelType() {
        return VideoInfo.class;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_feed_recommend_album;
    }

    protected void bindVideoItem(VideoInfo videoInfo, ItemViewHolder holder, int position) {
        // The duration comes from getOriginDuration and is formatted by DateUtils as a count of
        // seconds.
        holder.setText(R.id.tv_play_time, DateUtils.formatDurationSeconds(videoInfo.getOriginDuration()));
        holder.setText(R.id.tv_video_title, videoInfo.getTitle());

        ImageView cover = (ImageView) holder.findView(R.id.iv_video_cover);
        // Loads only with a non-null cover and a non-empty URL. Otherwise the loading background
        // is set, so a reused row drops the previous cover.
        if (videoInfo.getCover() != null && !TextUtils.isEmpty(videoInfo.getCover().getUrl())) {
            cover.setTag(null);
            ImageLoader.with(BaseApp.getApp())
                    .load(videoInfo.getCover().getUrl())
                    .applyDefaultOptions()
                    .placeholder(R.drawable.common_rec_loading_bg)
                    .into(cover);
        } else {
            cover.setImageResource(R.drawable.common_rec_loading_bg);
        }

        ImageView videoLabel = (ImageView) holder.findView(R.id.video_4k_label);
        CoverTag coverTag = videoInfo.getCoverTag();
        // A null coverTag hides the label.
        if (coverTag != null) {
            String img = coverTag.getImgUrl();
            // Needs both isShown and a non-empty image URL; a shown tag without an image still
            // hides the label. Each path sets visibility, so a reused row never keeps an old
            // label.
            if (coverTag.isShown() && !TextUtils.isEmpty(img)) {
                videoLabel.setVisibility(View.VISIBLE);
                ImageLoader.with(BaseApp.getApp())
                        .load(img)
                        .applyDefaultOptions()
                        .into(videoLabel);
            } else {
                videoLabel.setVisibility(View.GONE);
            }
        } else {
            videoLabel.setVisibility(View.GONE);
        }
        // A new lambda on every bind captures this row's VideoInfo and replaces the previous
        // item's listener.
        holder.itemView.setOnClickListener(v -> onVideoClick(videoInfo, v));
        // 设置曝光监听
        ((UserAlbumItemParent) holder.findView(R.id.parent)).setExposureListener(new NamedValue() {
            public VideoInfo getVideoInfo() {
                return videoInfo;
            }

            @Override
            public String getKey() {
                // The key is the media id as a string; for example, media id 42 gives "42".
                return "" + videoInfo.getMediaId();
            }

            @Override
            public Object getValue() {
                // The value is the bound VideoInfo itself, returned through the helper above.
                return getVideoInfo();
            }
        });
    }

    private void onVideoClick(VideoInfo videoInfo, View v) {
        // Opens the video page with the delegate's context and the clicked VideoInfo.
        PageNavigator.openVideo(getWeiboContext(), videoInfo);
    }
}
