/*
 * Renders ranked VideoInfo items. The delegate returns VideoInfo as its model type and
 * item_ranking_video as its layout, wraps views in RankingVideoViewHolder, and forwards each bind
 * to it. The holder finds all its views once. Each bind then fills the cover, 4k label, duration,
 * title, author name, follower count, portrait, rank badge, heat and interaction counts, and watch
 * progress. Row clicks open the video and portrait clicks open the author's page. The follow
 * button receives the author and context through FollowBtn.bind.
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
import com.weibo.planetvideo.framework.view.CircleImageView;
import com.weibo.planetvideo.framework.view.RoundedImageView;
import com.weibo.planetvideo.framework.widget.pulltorefresh.WeiboViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.ItemViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.LayoutDelegate;
import com.weibo.planetvideo.utils.channel.PageNavigator;
import com.weibo.planetvideo.widgets.FollowBtn;

/**
 * Binds VideoInfo items to item_ranking_video rows with rank badge, author block and follow
 * button. Each bind resets every view it touches, the 4k label included.
 */
public class RankingVideoAdapter extends LayoutDelegate {

    @Override
    protected void onBindViewHolder(Object item, WeiboViewHolder holder, int position) {
        // The casts assume VideoInfo items and holders made by wrapViewHolder. Other types throw
        // ClassCastException.
        bindItem((VideoInfo) item, (ItemViewHolder) holder, position);
    }

    /**
     * Overridable hook. The default forwards to the holder's bind.
     */
    protected void bindItem(VideoInfo item, ItemViewHolder holder, int position) {
        ((RankingVideoViewHolder) holder).bind(item);
    }

    @Override
    public Class getModelType() {
        return VideoInfo.class;
    }

    @Override
    public ItemViewHolder wrapViewHolder(View view) {
        return new RankingVideoViewHolder(view);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_ranking_video;
    }

    private final class RankingVideoViewHolder extends ItemViewHolder {

        /**
         * Kept for the row click listener set in bind.
         */
        private final View itemView;
        private final RoundedImageView cover;
        private final TextView duration;
        private final TextView title;

        private final TextView authorName;
        private final TextView followers;
        private final FollowBtn followBtn;
        private final CircleImageView portrait;

        /**
         * Together these show the rank: a medal image for ranks 1 to 3, or a generic badge image
         * with the number in rankText for other non-zero ranks.
         */
        private final ImageView rankImage;
        private final TextView rankText;
        //最下面的内容
        private final TextView commentsCount;
        private final TextView attitudesCount;

        private final ImageView label4k;
        private final ProgressBar progress;

        public RankingVideoViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            cover = (RoundedImageView) itemView.findViewById(R.id.iv_rank_video_cover);
            duration = (TextView) itemView.findViewById(R.id.tv_rank_video_duration);
            title = (TextView) itemView.findViewById(R.id.tv_rank_video_title);

            authorName = (TextView) itemView.findViewById(R.id.text_name);
            followers = (TextView) itemView.findViewById(R.id.text_followers);
            followBtn = (FollowBtn) itemView.findViewById(R.id.follow_btn);
            portrait = (CircleImageView) itemView.findViewById(R.id.img_portrait);

            rankImage = (ImageView) itemView.findViewById(R.id.rank_num_img);
            rankText = (TextView) itemView.findViewById(R.id.rank_num_text);

            //最下面的内容
            commentsCount = (TextView) itemView.findViewById(R.id.tv_rank_comments);
            attitudesCount = (TextView) itemView.findViewById(R.id.tv_rank_attitudes);
            label4k = (ImageView) itemView.findViewById(R.id.video_4k_label);

            //历史记录的进度条
            progress = (ProgressBar) itemView.findViewById(R.id.pb_history_progress);
        }

        public void bind(VideoInfo item) {
            // Replaced on each bind so a recycled row opens its current item.
            itemView.setOnClickListener((view) -> onItemClick(item, view));
            // A missing cover gives an empty URL instead of null.
            String url = item.getCover() != null ? item.getCover().getUrl() : "";
            ImageLoader.with(BaseApp.getApp())
                    .load(url)
                    .placeholder(R.drawable.common_rec_loading_bg)
                    .applyDefaultOptions()
                    .into(cover);
            // The label is visible only with a tag marked shown and a non-empty image URL. Both
            // other branches hide it.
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

            //用户名
            String author_name = "";
            // Author fields default to an empty name, zero followers and an empty portrait URL, so
            // a null author still overwrites what a recycled row showed.
            int author_followerCount = 0;
            String author_profile_url = "";
            if (item.getAuthor() != null) {
                author_name = item.getAuthor().getScreen_name();
                author_followerCount = item.getAuthor().getFollowers_count();
                author_profile_url = item.getAuthor().getOriginProfileUrl();
            }

            //播放时长
            duration.setText(DateUtils.formatDurationSeconds(item.getOriginDuration()));

            authorName.setText(author_name);

            //最下面的内容
            commentsCount.setText("综合热度" + item.getRecomValue());
            // The heat line above prints getRecomValue unformatted, while interactions go through
            // AppHelper.formatCount.
            attitudesCount.setText(AppHelper.formatCount(item.getAttitudesCount()) + "次互动");

            // Null or empty titles fall back to the a_mysterious_video string.
            if (TextUtils.isEmpty(item.getTitle())) {
                title.setText(R.string.a_mysterious_video);
            } else {
                title.setText(item.getTitle());
            }

            //follow按钮
            followBtn.bind(item.getAuthor(), getWeiboContext());
            // The follow button is bound above with the item's author, which can be null here, and
            // the holder's Weibo context.
            followers.setText(AppHelper.formatCount(author_followerCount) + "人关注");
            // Portrait clicks are handled separately from row clicks and open the author's page.
            portrait.setOnClickListener(v -> onPortraitClick(item, v));
            // An empty profile URL, as when the author is null, still goes through the loader with
            // the logged-out head placeholder.
            ImageLoader.with(BaseApp.getApp())
                    .load(author_profile_url)
                    .applyDefaultOptions()
                    .placeholder(R.drawable.login_head_log_out)
                    .into(portrait);


            int rankingNum = item.getRanking();
            // Rank 0 clears both views. Ranks 1, 2 and 3 each pick their own medal drawable with
            // empty text. Any other value, such as 7, shows rank_number_others with the text "7".
            switch (rankingNum) {
                case 0:
                    rankImage.setImageDrawable(null);
                    rankText.setText("");
                    break;
                case 1:
                    rankImage.setImageDrawable(AppHelper.getAppContext().getResources().getDrawable(R.drawable.rank_item_num_one));
                    rankText.setText("");
                    break;
                case 2:
                    rankImage.setImageDrawable(AppHelper.getAppContext().getResources().getDrawable(R.drawable.rank_item_num_two));
                    rankText.setText("");
                    break;
                case 3:
                    rankImage.setImageDrawable(AppHelper.getAppContext().getResources().getDrawable(R.drawable.rank_item_num_three));
                    rankText.setText("");
                    break;
                default:
                    rankImage.setImageDrawable(AppHelper.getAppContext().getResources().getDrawable(R.drawable.rank_number_others));
                    // Concatenating with "" turns the int rank into its decimal text.
                    rankText.setText("" + item.getRanking());
                    break;
            }

            PlayStartInfo playStartInfo = item.getPlayStartInfo();
            // Hidden unless a positive start time exists, so unwatched rows show no bar.
            if (playStartInfo != null && playStartInfo.getPlayStartTime() > 0) {
                progress.setVisibility(View.VISIBLE);
                //已播放的百分比
                int progressValue = (int) (((playStartInfo.getPlayStartTime() * 1.0) / item.getOriginDuration()) * 100);
                // Uses playStartTime / originDuration * 100 in floating point (via * 1.0),
                // truncated to int. For example, 45 and 60 give 75.
                progress.setProgress(progressValue);
            } else {
                progress.setVisibility(View.GONE);
            }

        }

        private void onItemClick(VideoInfo item, View view) {
            // Opens the video page with the holder's Weibo context.
            PageNavigator.openVideo(getWeiboContext(), item);
        }

        private void onPortraitClick(VideoInfo item, View view) {
            // Uses the holder's statistics arguments and the item's author to open the user page.
            PageNavigator.openUserPage(getStatisticsInfoArgs(), item.getAuthor());
        }
    }
}
