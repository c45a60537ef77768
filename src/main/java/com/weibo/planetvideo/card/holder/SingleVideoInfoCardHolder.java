/*
 * Binds a single-video card: cover image with duration, optional corner badge, title, two subtitle
 * lines, an optional recommendation reason or tag, a rank badge and a watch-progress bar. bindData
 * applies the base card style, then initStyle sizes the cover and margins, then content is filled
 * in. The style's businessType (0 when there is no style) picks the subtitle text and which extras
 * show. Each optional view is set to VISIBLE or GONE on every bind, so a recycled holder does not
 * carry over an earlier card's state. Tapping the item reports the card action and opens the
 * video; the more button opens an action dialog.
 */
package com.weibo.planetvideo.card.holder;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weibo.imageloader.ImageLoader;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.card.actions.CardActionHelper;
import com.weibo.planetvideo.card.model.SingleVideoInfoCard;
import com.weibo.planetvideo.card.model.style.SingleVideoInfoCardStyle;
import com.weibo.planetvideo.feed.model.feedrecommend.Cover;
import com.weibo.planetvideo.feed.model.feedrecommend.CoverTag;
import com.weibo.planetvideo.feed.model.feedrecommend.PlayStartInfo;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.feed.view.ExposedFrameLayout;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.utils.AppHelper;
import com.weibo.planetvideo.framework.utils.DateUtils;
import com.weibo.planetvideo.framework.utils.DimenUtils;
import com.weibo.planetvideo.framework.utils.DrawableUtils;
import com.weibo.planetvideo.utils.channel.PageNavigator;
import com.weibo.planetvideo.utils.dialog.VideoActionDialog;
import com.weibo.planetvideo.widgets.TagContainerView;

public class SingleVideoInfoCardHolder extends BaseCardHolder
{
    /**
     * Created lazily on the first bind from the context's source context and passed to the
     * more-menu dialog.
     */
    private LayoutInflater mInflater;
    private ImageView mCover;
    private View mVVideoCover;
    private TextView mDuration;
    private TextView mTitle;
    private TagContainerView mTag;
    private TextView mTvSubTitle1;
    private TextView mTvSubTitle2;
    private ImageView mMore;
    private ImageView mVideo4KLabel;
    private TextView mTvRecomReason;
    private View mFlCoverContainer;
    private FrameLayout mFlRankContainer;
    private ImageView mIvRankNumImg;
    private TextView mTvRankNumText;
    private ProgressBar mPbHistoryProgress;

    public SingleVideoInfoCardHolder(View itemView) {
        super(itemView);
        mFlCoverContainer = itemView.findViewById(R.id.fl_cover_container);
        mCover = itemView.findViewById(R.id.iv_video_cover);
        mVVideoCover = itemView.findViewById(R.id.v_video_cover);
        mDuration = itemView.findViewById(R.id.tv_video_duration);
        mTitle = itemView.findViewById(R.id.tv_video_title);
        mTag = itemView.findViewById(R.id.ll_video_tag);
        mTvSubTitle1 = itemView.findViewById(R.id.tv_sub_title1);
        mTvSubTitle2 = itemView.findViewById(R.id.tv_sub_title2);
        mMore = itemView.findViewById(R.id.iv_menu_more);
        mVideo4KLabel = itemView.findViewById(R.id.video_4k_label);
        mTvRecomReason = itemView.findViewById(R.id.tv_recom_reason);
        mFlRankContainer = itemView.findViewById(R.id.fl_rank_num_container);
        mIvRankNumImg = itemView.findViewById(R.id.iv_rank_num_img);
        mTvRankNumText = itemView.findViewById(R.id.tv_rank_num_text);
        mPbHistoryProgress = itemView.findViewById(R.id.pb_history_progress);
    }

    public void bindData(SingleVideoInfoCard card) {
        // Unlike the other holders, missing data hides the whole item instead of leaving the
        // previous binding in place.
        if (card == null || card.getData() == null) {
            itemView.setVisibility(View.GONE);
            return;
        }
        itemView.setVisibility(View.VISIBLE);
        initBaseCardStyle(card.getCardStyle());
        initStyle(card.getCardStyle());
        final VideoInfo videoInfo = card.getData();
        if (null == videoInfo) {
            return;
        }
        if (null == mInflater) {
            mInflater = LayoutInflater.from(getWeiboContext().getSourceContext());
        }

        if (itemView instanceof ExposedFrameLayout) {
            ((ExposedFrameLayout) itemView).setData(videoInfo, getWeiboContext());
        }

        // A rounded placeholder background sits behind the cover image; an empty URL is passed to
        // the loader when the video has no cover.
        mCover.setBackground(DrawableUtils.createRoundedDefaultDrawable(8.0f));
        String coverUrl = "";
        Cover cover = videoInfo.getCover();
        if (cover != null) {
            coverUrl = cover.getUrl();
        }
        ImageLoader.with(BaseApp.getApp()).load(coverUrl).applyDefaultOptions().into(mCover);
        mVVideoCover.setBackgroundResource(R.drawable.video_cover_mask_no_corners);
        CoverTag coverTag = videoInfo.getCoverTag();
        if (coverTag != null) {
            String imgUrl = coverTag.getImgUrl();
            // The badge shows only when the tag says to show it and has an image URL; every other
            // case hides it.
            if (coverTag.isShown() && !TextUtils.isEmpty(imgUrl)) {
                mVideo4KLabel.setVisibility(View.VISIBLE);
                ImageLoader.with(BaseApp.getApp()).load(imgUrl).applyDefaultOptions().into(mVideo4KLabel);
            } else {
                mVideo4KLabel.setVisibility(View.GONE);
            }
        } else {
            mVideo4KLabel.setVisibility(View.GONE);
        }
        // The duration comes from getOriginDuration and is formatted by DateUtils as seconds.
        mDuration.setText(DateUtils.formatDurationSeconds(videoInfo.getOriginDuration()));
        if (TextUtils.isEmpty(videoInfo.getTitle())) {
            mTitle.setText(R.string.a_mysterious_video);
        } else {
            mTitle.setText(videoInfo.getTitle());
        }

        // businessType picks the layout: 2 gives heat text and interaction count, 3 gives author
        // plus comments and plays, 4 gives author only with the second line hidden, and anything
        // else gives author plus plays and relative creation time. The more button is hidden for 2
        // and 3.
        int businessType = 0;
        if (card.getCardStyle() != null) {
            businessType = card.getCardStyle().businessType;
        }
        String subTitle1 = "";
        String subTitle2 = "";
        switch (businessType) {
            case 2:
                subTitle1 = "综合热度" + videoInfo.getRecomValue();
                subTitle2 = AppHelper.formatCount(videoInfo.getAttitudesCount()) + "次互动";
                mMore.setVisibility(View.GONE);
                break;
            case 3:
                if (videoInfo.getAuthor() != null) {
                    subTitle1 = videoInfo.getAuthor().getScreen_name();
                }
                subTitle2 = AppHelper.formatCount(videoInfo.getCommentsCount()) + "条评论" + "·" + AppHelper.formatCount(videoInfo.getPlayCount()) + "次观看";
                mMore.setVisibility(View.GONE);
                break;
            case 4:
                if (videoInfo.getAuthor() != null) {
                    subTitle1 = videoInfo.getAuthor().getScreen_name();
                }
                mMore.setVisibility(View.VISIBLE);
                break;
            default:
                if (videoInfo.getAuthor() != null) {
                    subTitle1 = videoInfo.getAuthor().getScreen_name();
                }
                subTitle2 = AppHelper.formatCount(videoInfo.getPlayCount()) + "次观看 · " + DateUtils.formatRelativeTime(videoInfo.getCreateTime());
                mMore.setVisibility(View.VISIBLE);
        }
        mTvSubTitle1.setText(subTitle1);
        mTvSubTitle2.setText(subTitle2);

        if (businessType == 4) {
            mTvSubTitle2.setVisibility(View.GONE);
        } else {
            mTvSubTitle2.setVisibility(View.VISIBLE);
        }

        // 热榜UI
        if (businessType == 2) {
            // Type 2 puts the heat icon before the first subtitle; setCompoundDrawablePadding
            // takes pixels, so the 5 is not scaled by density. Other types clear the icon so a
            // recycled view loses it.
            Drawable drawable = BaseApp.getApp().getResources().getDrawable(R.drawable.rank_icon_heat);
            mTvSubTitle1.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            mTvSubTitle1.setCompoundDrawablePadding(5);
        } else {
            mTvSubTitle1.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            mTvSubTitle1.setCompoundDrawablePadding(0);
        }

        // The recommendation reason shows only for type 3 with a non-empty reason.
        if (businessType == 3 && !TextUtils.isEmpty(videoInfo.getRecomReason())) {
            mTvRecomReason.setText(videoInfo.getRecomReason());
            mTvRecomReason.setVisibility(View.VISIBLE);
        } else {
            mTvRecomReason.setVisibility(View.GONE);
        }

        // The recommendation tag shows only for types 1 and below when the video has one; text
        // size 11 and radius 4 are passed to TagContainerView.
        if (businessType <= 1 && videoInfo.getRecommendTag() != null) {
            mTag.setVisibility(View.VISIBLE);
            mTag.setTextSize(11);
            mTag.setTagRadius(4);
            mTag.setData(videoInfo.getRecommendTag());
        } else {
            mTag.setVisibility(View.GONE);
        }

        // 排行UI
        if (businessType == 2) {
            // Ranks 1 to 3 get their own badge image and any other non-zero rank the shared one;
            // rank 0 gets no image and an empty number.
            int ranking = videoInfo.getRanking();
            layotRankNumImg(mTvRankNumText, ranking);
            switch (ranking) {
                case 0:
                    mIvRankNumImg.setImageDrawable(null);
                    break;
                case 1:
                    mIvRankNumImg.setImageDrawable(AppHelper.getAppContext().getResources().getDrawable(R.drawable.rank_label_num_one));
                    break;
                case 2:
                    mIvRankNumImg.setImageDrawable(AppHelper.getAppContext().getResources().getDrawable(R.drawable.rank_label_num_two));
                    break;
                case 3:
                    mIvRankNumImg.setImageDrawable(AppHelper.getAppContext().getResources().getDrawable(R.drawable.rank_label_num_three));
                    break;
                default:
                    mIvRankNumImg.setImageDrawable(AppHelper.getAppContext().getResources().getDrawable(R.drawable.rank_label_num_others));
            }
            // Example: ranking 7 shows the text "7" over the shared badge.
            if (ranking > 0) {
                mTvRankNumText.setText("" + ranking);
            } else {
                mTvRankNumText.setText("");
            }
            mFlRankContainer.setVisibility(View.VISIBLE);
        } else {
            mFlRankContainer.setVisibility(View.GONE);
        }

        mMore.setOnClickListener(v -> {
            VideoActionDialog.getInstance().show(mInflater, getWeiboContext(), videoInfo);
        });
        // Tapping anywhere on the item reports the common action and then opens the video page.
        itemView.setOnClickListener(v -> {
            CardActionHelper.performAction(getWeiboContext(), "common_action", card);
            gotoDetail(videoInfo);
        });
        PlayStartInfo playStartInfo = videoInfo.getPlayStartInfo();
        if (playStartInfo != null && playStartInfo.getPlayStartTime() > 0) {
            mPbHistoryProgress.setVisibility(View.VISIBLE);
            // Progress is the start time as a truncated percentage of the duration: start 30 of
            // 120 gives 25.
            int progress = (int) (playStartInfo.getPlayStartTime() * 1.0 / videoInfo.getOriginDuration() * 100);
            mPbHistoryProgress.setProgress(progress);
        } else {
            mPbHistoryProgress.setVisibility(View.GONE);
        }
    }

    /**
     * 根据排名调整排名文字的位置和字号
     */
    private void layotRankNumImg(TextView tvRankNumText,
                                 int ranking) {
        int leftOffset;
        int tvTop;
        int tvTextSize;
        // Ranks below 4 (including 0) use a 6 dp left offset, no top offset and 14 sp text; 4 to 9
        // use 7 dp, 1 dp and 12 sp; 10 and above use 4 dp, 1 dp and 12 sp. Example: rank 12 at
        // density 2 gets an 8 px left margin.
        if (ranking < 4) {
            leftOffset = 6;
            tvTop = 0;
            tvTextSize = 14;
        } else if (ranking < 10) {
            leftOffset = 7;
            tvTop = 1;
            tvTextSize = 12;
        } else {
            leftOffset = 4;
            tvTop = 1;
            tvTextSize = 12;
        }
        // The cast expects the rank text to sit inside a FrameLayout.
        FrameLayout.LayoutParams rankMargin = (FrameLayout.LayoutParams) tvRankNumText.getLayoutParams();
        rankMargin.setMargins((int) (leftOffset * mDensity), (int) (tvTop * mDensity), 0, 0);
        tvRankNumText.setLayoutParams(rankMargin);
        tvRankNumText.setTextSize(tvTextSize);
    }

    /**
     * Sizes the cover from a height in dp and a height-to-width ratio, each used only when
     * positive. The defaults 80 dp and 0.5625 give a width of 80 / 0.5625 ≈ 142.2 dp, so at
     * density 3 the container and image become 240 by 426 px. Type 2 also raises the title's
     * bottom margin from 4 to 8 dp and gives the first subtitle a 2 dp bottom margin.
     */
    private void initStyle(SingleVideoInfoCardStyle style) {
        float coverHeight = 80;
        float ratio = 0.5625f;
        float margin1 = 4;
        float margin2 = 0;

        if (style != null) {
            if (style.coverStyle != null) {
                if (style.coverStyle.height > 0) {
                    coverHeight = style.coverStyle.height;
                }
                if (style.coverStyle.ratio > 0) {
                    ratio = style.coverStyle.ratio;
                }
            }

            if (style.businessType == 2) {
                margin1 = 8;
                margin2 = 2;
            }
        }

        float coverWidth = coverHeight / ratio;
        ViewGroup.LayoutParams wrapperParams = mFlCoverContainer.getLayoutParams();
        wrapperParams.height = (int) (coverHeight * mDensity);
        wrapperParams.width = (int) (coverWidth * mDensity);
        mFlCoverContainer.setLayoutParams(wrapperParams);
        ViewGroup.LayoutParams coverParams = mCover.getLayoutParams();
        coverParams.height = (int) (coverHeight * mDensity);
        coverParams.width = (int) (coverWidth * mDensity);
        mCover.setLayoutParams(coverParams);
        ViewGroup.LayoutParams maskParam = mVVideoCover.getLayoutParams();
        // The mask keeps a fixed 23 dp height and matches the cover width.
        maskParam.height = DimenUtils.dpToPx(23.0f);
        maskParam.width = (int) (coverWidth * mDensity);
        mVVideoCover.setLayoutParams(maskParam);

        // These casts expect the title inside a LinearLayout and the first subtitle inside a
        // RelativeLayout.
        LinearLayout.LayoutParams titleMargin = (LinearLayout.LayoutParams) mTitle.getLayoutParams();
        titleMargin.bottomMargin = (int) (margin1 * mDensity);
        mTitle.setLayoutParams(titleMargin);
        RelativeLayout.LayoutParams subTitle1Margin = (RelativeLayout.LayoutParams) mTvSubTitle1.getLayoutParams();
        subTitle1Margin.bottomMargin = (int) (margin2 * mDensity);
        mTvSubTitle1.setLayoutParams(subTitle1Margin);
    }

    private void gotoDetail(VideoInfo videoInfo) {
        if (videoInfo == null) {
            return;
        }
        // Opens the video page through PageNavigator with this holder's context.
        PageNavigator.openVideo(getWeiboContext(), videoInfo);
    }
}
