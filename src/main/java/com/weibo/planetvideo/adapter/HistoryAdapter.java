/*
 * Displays watch-history rows from a list of RecommendData, reading each row's VideoInfo for the
 * title, duration, rounded cover, optional corner label and a bar showing how far playback got.
 * setData replaces the list and redraws all rows. onCreateViewHolder inflates a row and caches its
 * child views in a HistoryViewHolder, and onBindViewHolder fills them. A row with no VideoInfo is
 * shown blank. Clicks go to an optional HistoryItemClickListener with the current layout position,
 * which getItem maps back to the RecommendData.
 */
package com.weibo.planetvideo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.Transformation;
import com.weibo.imageloader.ImageLoader;
import com.weibo.imageloader.transform.RoundTransformation;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.feed.model.feedrecommend.Cover;
import com.weibo.planetvideo.feed.model.feedrecommend.CoverTag;
import com.weibo.planetvideo.feed.model.feedrecommend.PlayStartInfo;
import com.weibo.planetvideo.feed.model.feedrecommend.RecommendData;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {

    /**
     * Owned by the adapter; setData copies references in, so the caller's list can change without
     * affecting the rows.
     */
    private List<RecommendData> items;
    private LayoutInflater inflater;
    private HistoryItemClickListener listener;

    public HistoryAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        items = new ArrayList<RecommendData>();
    }

    /**
     * Clears, then adds everything and redraws all rows. Null input throws from addAll after the
     * old rows are already cleared.
     */
    public void setData(ArrayList<RecommendData> data) {
        if (items.size() != 0) {
            items.clear();
        }
        items.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Only rows bound after this call get a click handler, since the handler is attached in
     * onBindViewHolder.
     */
    public void setOnItemClickListener(HistoryItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_history, parent, false);
        HistoryViewHolder holder = new HistoryViewHolder(itemView);
        holder.avatarView = (ImageView) itemView.findViewById(R.id.history_video_avatar_image);
        holder.cover4kLabel = (ImageView) itemView.findViewById(R.id.video_4k_label);
        holder.titleView = (TextView) itemView.findViewById(R.id.history_video_title);
        holder.durationView = (TextView) itemView.findViewById(R.id.history_video_duration);
        holder.progressView = (ProgressBar) itemView.findViewById(R.id.pb_history_progress);
        return holder;
    }

    @Override
    public void onBindViewHolder(final HistoryViewHolder holder, int pos) {
        // Rows whose item has no VideoInfo are cleared and return here.
        RecommendData item = items.get(pos);
        VideoInfo info = item.getVideoInfo();
        if (info == null) {
            // Each view is blanked because this holder may be recycled from a row that showed a
            // video.
            holder.titleView.setText("");
            holder.durationView.setText("");
            holder.avatarView.setImageResource(R.color.c_a3a3a3);
            holder.cover4kLabel.setVisibility(View.GONE);
            holder.progressView.setVisibility(View.GONE);
            return;
        }
        holder.titleView.setText(info.getTitle());
        long duration = (long) info.getOriginDuration();
        holder.durationView.setText(DateUtils.formatDurationSeconds(duration));
        String imageUrl = "";
        Cover cover = info.getCover();
        if (cover != null) {
            imageUrl = cover.getUrl();
        }
        // An empty URL, from a missing cover or a blank one, falls through to the gray fill.
        if (!TextUtils.isEmpty(imageUrl)) {
            // Crops to fill and then rounds with a radius argument of 8, showing the loading
            // placeholder until the image arrives.
            ImageLoader.with(BaseApp.getApp())
                    .load(imageUrl)
                    .transform(new Transformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new RoundTransformation(8)})
                    .placeholder(R.drawable.common_rec_loading_bg_corner_8)
                    .applyDefaultOptions()
                    .into(holder.avatarView);
        } else {
            holder.avatarView.setImageResource(R.color.c_a3a3a3);
        }
        // Hidden unless the tag exists, is marked shown and has an image URL, so a recycled row
        // never keeps an old label.
        CoverTag coverTag = info.getCoverTag();
        if (coverTag != null) {
            String coverUrl = coverTag.getImgUrl();
            if (coverTag.isShown() && !TextUtils.isEmpty(coverUrl)) {
                holder.cover4kLabel.setVisibility(View.VISIBLE);
                ImageLoader.with(BaseApp.getApp())
                        .load(coverUrl)
                        .applyDefaultOptions()
                        .into(holder.cover4kLabel);
            } else {
                holder.cover4kLabel.setVisibility(View.GONE);
            }
        } else {
            holder.cover4kLabel.setVisibility(View.GONE);
        }

        View itemView = holder.itemView;
        if (listener != null) {
            // The layout position is read at click time rather than captured from pos, so it stays
            // correct after items move.
            itemView.setOnClickListener((view) -> {
                listener.onItemClick(view, holder.getLayoutPosition()); });
        }
        PlayStartInfo playStartInfo = info.getPlayStartInfo();
        if (playStartInfo != null && playStartInfo.getPlayStartTime() > 0) {
            holder.progressView.setVisibility(View.VISIBLE);
            // The 1.0 factor makes the division floating-point. A start time of 45 against a
            // duration of 180 gives 0.25 * 100 = 25, where integer division would give 0.
            int percent = (int) (playStartInfo.getPlayStartTime() * 1.0 / info.getOriginDuration() * 100);
            holder.progressView.setProgress(percent);
        } else {
            holder.progressView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Used with the click position; an index outside 0..getItemCount()-1 throws
     * IndexOutOfBoundsException.
     */
    public RecommendData getItem(int pos) {
        return items.get(pos);
    }

    public interface HistoryItemClickListener {
        void onItemClick(View view, int position);

    }

    public class HistoryViewHolder extends RecyclerView.ViewHolder {

        ImageView cover4kLabel;

        ImageView avatarView;

        TextView titleView;

        TextView durationView;

        ProgressBar progressView;

        public HistoryViewHolder(View itemView) {
            super(itemView);
        }
    }

}
