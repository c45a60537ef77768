/*
 * Renders VideoInfo items as item_daily_video rows in a pull-to-refresh list. The delegate
 * declares VideoInfo as its model type and item_daily_video as its layout, wraps each inflated
 * view in a DailyVideoViewHolder, and on bind hands the item to that holder. The holder looks up
 * its views once in its constructor. On each bind it fills the cover, 4k label, duration, title,
 * author, counts, recommendation reason and watch progress, and routes row clicks to the video
 * page.
 */
package com.weibo.planetvideo.singleton.videoadapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weibo.imageloader.ImageLoader;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.feed.model.feedrecommend.CoverTag;
import com.weibo.planetvideo.feed.model.feedrecommend.PlayStartInfo;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.utils.AppHelper;
import com.weibo.planetvideo.framework.utils.DateUtils;
import com.weibo.planetvideo.framework.view.RoundedImageView;
import com.weibo.planetvideo.framework.widget.pulltorefresh.WeiboViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.ItemViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.LayoutDelegate;
import com.weibo.planetvideo.utils.channel.PageNavigator;

public class DailyVideoAdapter extends LayoutDelegate {

    @Override
    protected void onBindViewHolder(Object item, WeiboViewHolder holder, int position) {
        // Both casts assume the list hands this delegate VideoInfo items and holders created by
        // wrapViewHolder. Anything else throws ClassCastException.
        bindItem((VideoInfo) item, (ItemViewHolder) holder, position);
    }

    /**
     * Overridable binding hook. The default cast holds for holders made by wrapViewHolder below.
     */
    protected void bindItem(VideoInfo item, ItemViewHolder holder, int position) {
        ((DailyVideoViewHolder) holder).bind(item);
    }

    @Override
    public Class getModelType() {
        return VideoInfo.class;
    }

    @Override
    public ItemViewHolder wrapViewHolder(View view) {
        return new DailyVideoViewHolder(view);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_daily_video;
    }

    private final class DailyVideoViewHolder extends ItemViewHolder {

        /**
         * Kept so bind can attach the row click listener.
         */
        private final View itemView;

        private final RoundedImageView cover;
        private final TextView duration;
        private final TextView title;

        private final TextView authorName;

        //最下面的内容
        private final TextView comments;
        private final TextView slogan;
        private final ImageView label4k;


        private final ProgressBar progress;

        public DailyVideoViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            cover = (RoundedImageView) itemView.findViewById(R.id.iv_daily_video_cover);
            duration = (TextView) itemView.findViewById(R.id.tv_daily_video_duration);
            title = (TextView) itemView.findViewById(R.id.tv_daily_video_title);

            authorName = (TextView) itemView.findViewById(R.id.tv_daily_author_name);

            //最下面的内容
            comments = (TextView) itemView.findViewById(R.id.tv_daily_comments);
            slogan = (TextView) itemView.findViewById(R.id.btn_slogan);
            label4k = (ImageView) itemView.findViewById(R.id.video_4k_label);


            //历史记录的进度条
            progress = (ProgressBar) itemView.findViewById(R.id.pb_history_progress);
        }

        public void bind(VideoInfo item) {
            // The listener is replaced on every bind, so a recycled row opens the item it
            // currently shows.
            itemView.setOnClickListener((view) -> onItemClick(item, view));

            //封面
            String url = item.getCover() != null ? item.getCover().getUrl() : "";
            // A missing cover yields an empty URL rather than a null one.
            ImageLoader.with(BaseApp.getApp())
                    .load(url)
                    .placeholder(R.drawable.common_rec_loading_bg)
                    .applyDefaultOptions()
                    .into(cover);
            // Every branch sets the 4k label's visibility, so a recycled row never keeps a label
            // from its previous item. The label shows only when the tag exists, is marked shown
            // and has a non-empty image URL.
            CoverTag tag = item.getCoverTag();
            if (tag != null) {
                String imgUrl = tag.getImgUrl();
                if (tag.isShown() && !TextUtils.isEmpty(imgUrl)) {
                    //有4k显示
                    label4k.setVisibility(View.VISIBLE);
                    ImageLoader.with(BaseApp.getApp())
                            .load(imgUrl)
                            .applyDefaultOptions()
                            .into(label4k);
                } else {
                    label4k.setVisibility(View.GONE);
                }
            } else {
                label4k.setVisibility(View.GONE);
            }

            //播放时长
            duration.setText(DateUtils.formatDurationSeconds(item.getOriginDuration()));

            // Null or empty titles fall back to the a_mysterious_video string.
            if (TextUtils.isEmpty(item.getTitle())) {
                title.setText(R.string.a_mysterious_video);
            } else {
                title.setText(item.getTitle());
            }
            if (item.getAuthor() != null) {
                //用户名
                authorName.setText(item.getAuthor().getScreen_name());
            } else {
                // Cleared explicitly so a recycled row does not show the previous author.
                authorName.setText("");
            }

            //最下面的内容
            comments.setText(AppHelper.formatCount(item.getCommentsCount()) + "条评论 · " + AppHelper.formatCount(item.getPlayCount()) + "次观看");

            slogan.setText(item.getRecomReason());

            PlayStartInfo playStartInfo = item.getPlayStartInfo();
            // Hidden unless a start time above zero exists, so unwatched rows show no bar.
            if (playStartInfo != null && playStartInfo.getPlayStartTime() > 0) {
                progress.setVisibility(View.VISIBLE);
                //已播放的百分比
                int progressValue = (int) (((playStartInfo.getPlayStartTime() * 1.0) / item.getOriginDuration()) * 100);
                // The value is playStartTime / originDuration * 100, computed in floating point
                // via * 1.0 and truncated by the int cast. For example, 30 and 120 give 25.
                progress.setProgress(progressValue);
            } else {
                progress.setVisibility(View.GONE);
            }

        }

        private void onItemClick(VideoInfo item, View view) {
            // Opens the video page using the holder's Weibo context.
            PageNavigator.openVideo(getWeiboContext(), item);
        }
    }
}
