/*
 * Fills a recommended-video row with its cover, title, author, duration, play count, 4K label and
 * watch progress. It opens an action dialog from the more button and posts a selection event when
 * the row is tapped. bindItem does all the work per bind, and onMoreClick relies on the inflater
 * that bindItem creates. A row with no video info is reset to empty text and a default cover, with
 * nothing tappable except the more button.
 */
package com.weibo.planetvideo.video.adapter;

import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weibo.imageloader.ImageLoader;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.feed.model.feedrecommend.Cover;
import com.weibo.planetvideo.feed.model.feedrecommend.CoverTag;
import com.weibo.planetvideo.feed.model.feedrecommend.PlayStartInfo;
import com.weibo.planetvideo.feed.model.feedrecommend.RecommendData;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.feed.view.ExposedFrameLayout;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.event.MainThreadBus;
import com.weibo.planetvideo.framework.umeng.UmengUtils;
import com.weibo.planetvideo.framework.utils.AppHelper;
import com.weibo.planetvideo.framework.utils.DateUtils;
import com.weibo.planetvideo.framework.utils.DrawableUtils;
import com.weibo.planetvideo.framework.widget.pulltorefresh.WeiboViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.ItemViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.LayoutDelegate;
import com.weibo.planetvideo.system.PlanetApplication;
import com.weibo.planetvideo.utils.dialog.VideoActionDialog;
import com.weibo.planetvideo.video.event.VideoSelectedEvent;

import java.util.HashMap;

public class RecommendVideoAdapter extends LayoutDelegate {

    /**
     * Created lazily on the first bind from the host's source context. Kept for the action dialog,
     * which onMoreClick can only open after a bind has attached its listener.
     */
    LayoutInflater inflater;

    /**
     * These view fields are reassigned on every bind, so they always point at the views of the row
     * bound most recently.
     */
    private TextView titleView;
    private TextView authorView;
    private TextView playCountView;
    private TextView durationView;
    private ImageView moreButton;


    private ProgressBar progressBar;
    private ImageView label4k;

    @Override
    protected void onBindViewHolder(Object model, WeiboViewHolder holder, int position) {
        bindItem((RecommendData) model, (ItemViewHolder) holder, position);
    }


    @Override
    public Class getModelType() {
        return RecommendData.class;
    }

    protected void bindItem(RecommendData model, ItemViewHolder holder, int position) {
        if (inflater == null) {
            inflater = LayoutInflater.from(getWeiboContext().getSourceContext());
        }
        ((ExposedFrameLayout) holder.itemView).setData(model.getVideoInfo(), getWeiboContext(), "14");
        titleView = (TextView) holder.findView(R.id.intro_item_title_text);
        authorView = (TextView) holder.findView(R.id.intro_item_user_text);
        playCountView = (TextView) holder.findView(R.id.intro_item_play_count);
        durationView = (TextView) holder.findView(R.id.intro_item_duration_btn);
        moreButton = (ImageView) holder.findView(R.id.iv_menu_more);
        label4k = (ImageView) holder.findView(R.id.video_4k_label);
        progressBar = (ProgressBar) holder.findView(R.id.pb_history_progress);
        // Attached before the video-info check, so the more button gets a listener in both
        // branches.
        moreButton.setOnClickListener(view -> onMoreClick(model, view));

        VideoInfo videoInfo = model.getVideoInfo();
        // With no video info, the text, cover, labels, progress and click handler are cleared.
        if (videoInfo != null) {
            durationView.setText(DateUtils.formatDurationSeconds(videoInfo.getOriginDuration()));
            // The rounded default drawable with radius 8 serves both as the loading placeholder
            // and as the cover when there is no URL.
            GradientDrawable defaultDrawable = DrawableUtils.createRoundedDefaultDrawable(8.0F);
            ImageView coverImage = (ImageView) holder.findView(R.id.intro_item_cover_img);

            Cover cover = videoInfo.getCover();
            // Only a non-null cover with a non-empty URL is loaded. Any other case shows the
            // default drawable directly, so a recycled row never keeps an old cover.
            if (cover != null && !TextUtils.isEmpty(cover.getUrl())) {
                ImageLoader.with(holder.itemView.getContext())
                        .load(cover.getUrl())
                        .placeholder(defaultDrawable)
                        .build()
                        .into(coverImage);
            } else {
                coverImage.setImageDrawable(defaultDrawable);
            }

            CoverTag coverTag = videoInfo.getCoverTag();
            if (coverTag != null) {
                String url = coverTag.getImgUrl();
                // The label appears only when the tag is marked shown and has an image URL. With
                // no tag at all, it is hidden.
                if (coverTag.isShown() && !TextUtils.isEmpty(url)) {
                    label4k.setVisibility(View.VISIBLE);
                    ImageLoader.with(BaseApp.getApp()).load(url).build().into(label4k);

                } else {
                    label4k.setVisibility(View.GONE);
                }
            } else {
                label4k.setVisibility(View.GONE);
            }
            titleView.setText(videoInfo.getTitle());
            // The fallback string is used when the title is empty even if an author exists, and
            // when the author is null.
            if (TextUtils.isEmpty(videoInfo.getTitle()) || videoInfo.getAuthor() == null) {
                authorView.setText(R.string.a_mysterious_video);
            } else {
                authorView.setText(videoInfo.getAuthor().getScreen_name());
            }
            PlayStartInfo playStartInfo = videoInfo.getPlayStartInfo();
            // The progress bar only appears for a positive start time. Zero or a missing
            // PlayStartInfo hides it.
            if (playStartInfo != null && playStartInfo.getPlayStartTime() > 0) {
                progressBar.setVisibility(View.VISIBLE);
                // Multiplying by 1.0 first makes the division floating point. A start of 30
                // against a duration of 120 gives 0.25 × 100 = 25, where whole-number division
                // would give 0. The cast truncates, so 37.5 becomes 37.
                int progress = (int) (playStartInfo.getPlayStartTime() * 1.0 / videoInfo.getOriginDuration() * 100);
                progressBar.setProgress(progress);
            } else {
                progressBar.setVisibility(View.GONE);
            }
            // Joins the formatted play count and the relative creation time into one label.
            String playCntStr = String.format("%s次观看·%s", AppHelper.formatCount(videoInfo.getPlayCount()), DateUtils.formatRelativeTime(videoInfo.getCreateTime()));
            playCountView.setText(playCntStr);
            holder.itemView.setOnClickListener(view -> onItemClick(model, view));
            // Reports an analytics event with the media id as a string on every bind of a row with
            // video info.
            HashMap map = new HashMap<>();
            map.put("VideoID", "" + videoInfo.getMediaId());
            UmengUtils.onEvent(PlanetApplication.getApp(), "10014", map);
        } else {
            // Every field is cleared so a recycled row shows nothing from the model it held
            // before.
            titleView.setText(null);
            authorView.setText(null);
            playCountView.setText(null);
            durationView.setText(null);
            ((ImageView) holder.findView(R.id.intro_item_cover_img)).setImageDrawable(DrawableUtils.createRoundedDefaultDrawable(8.0F));
            progressBar.setVisibility(View.GONE);
            label4k.setVisibility(View.GONE);
            // Removing the listener means tapping an empty row posts no selection event.
            holder.itemView.setOnClickListener(null);
        }
    }

    private void onMoreClick(RecommendData model, View view) {
        VideoActionDialog.getInstance().show(inflater, getWeiboContext(), model.getVideoInfo());
    }

    /**
     * Posts a VideoSelectedEvent built with the one-argument constructor, so subscribers receive
     * position 0.
     */
    private static void onItemClick(RecommendData model, View view) {
        MainThreadBus.getInstance().post(new VideoSelectedEvent(model.getVideoInfo()));
    }

    @Override
    public int getLayoutId() {
        return R.layout.video_youtube_intro_video_view;
    }
}
