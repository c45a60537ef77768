/*
 * Displays a list of VideoInfo items as RecyclerView rows, each with a title, a rounded cover, an
 * optional corner label, a duration and a watch-progress bar. setData replaces the whole list and
 * redraws all rows. onCreateViewHolder inflates a row and caches its child views in an
 * AlbumViewHolder, which onBindViewHolder then fills from the item at that position. Clicks go to
 * an optional AlbumItemClickListener with the row's current position, and getItem maps that
 * position back to its VideoInfo.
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
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {

    /**
     * Owned by the adapter; setData copies references into it, so later changes to the caller's
     * list do not reach the rows.
     */
    private List<VideoInfo> items;
    private LayoutInflater inflater;
    private AlbumItemClickListener listener;

    public AlbumAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        items = new ArrayList<VideoInfo>();
    }

    /**
     * Replaces the list's contents rather than the list object, then redraws every row. Passing
     * null makes addAll throw a NullPointerException after the old items have already been
     * cleared.
     */
    public void setData(ArrayList<VideoInfo> data) {
        if (items.size() != 0) {
            items.clear();
        }
        items.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * The click handler is attached only during binding, so a listener set after rows are bound
     * reaches them only as they are rebound.
     */
    public void setOnItemClickListener(AlbumItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.profile_album_item, parent, false);
        AlbumViewHolder holder = new AlbumViewHolder(itemView);
        // Child views are looked up once here and cached, so each bind avoids findViewById.
        holder.coverView = (ImageView) itemView.findViewById(R.id.iv_video_cover);
        holder.titleView = (TextView) itemView.findViewById(R.id.tv_video_title);
        holder.playTimeView = (TextView) itemView.findViewById(R.id.tv_play_time);
        holder.cover4kLabel = (ImageView) itemView.findViewById(R.id.video_4k_label);
        holder.progressView = (ProgressBar) itemView.findViewById(R.id.pb_history_progress);
        return holder;
    }

    @Override
    public void onBindViewHolder(final AlbumViewHolder holder, int pos) {
        VideoInfo item = items.get(pos);
        holder.titleView.setText(item.getTitle());
        // Stays empty when the item has no cover, which sends binding to the gray fallback below.
        String imageUrl = "";
        Cover cover = item.getCover();
        if (cover != null) {
            imageUrl = cover.getUrl();
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            // Crops to fill the view first and then rounds the corners with a radius argument of
            // 5, so the rounding applies to the cropped image.
            ImageLoader.with(BaseApp.getApp())
                    .load(imageUrl)
                    .transform(new Transformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new RoundTransformation(5)})
                    .applyDefaultOptions()
                    .into(holder.coverView);
        } else {
            holder.coverView.setImageResource(R.color.c_a3a3a3);
        }
        // The label shows only when the tag exists, is marked shown and has an image URL. Every
        // other path hides it, so a recycled row drops a stale label.
        CoverTag coverTag = item.getCoverTag();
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
        holder.playTimeView.setText(DateUtils.formatDurationSeconds(item.getOriginDuration()));
        View itemView = holder.itemView;
        if (listener != null) {
            // getLayoutPosition is read at click time instead of capturing pos, so the reported
            // index follows later inserts or moves.
            itemView.setOnClickListener((view) -> {
                listener.onItemClick(view, holder.getLayoutPosition());
            });
        }
        PlayStartInfo playStartInfo = item.getPlayStartInfo();
        if (playStartInfo != null && playStartInfo.getPlayStartTime() > 0) {
            holder.progressView.setVisibility(View.VISIBLE);
            // Multiplying by 1.0 forces floating-point division before scaling. A start time of 30
            // against a duration of 120 gives 0.25 * 100 = 25, where integer division would have
            // given 0.
            int percent = (int) (playStartInfo.getPlayStartTime() * 1.0 / item.getOriginDuration() * 100);
            holder.progressView.setProgress(percent);
        } else {
            holder.progressView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public VideoInfo getItem(int pos) {
        return items.get(pos);
    }

    public interface AlbumItemClickListener {

        void onItemClick(View view, int position);

    }

    public class AlbumViewHolder extends RecyclerView.ViewHolder {

        ImageView cover4kLabel;

        ImageView coverView;

        TextView titleView;

        TextView playTimeView;

        ProgressBar progressView;

        public AlbumViewHolder(View itemView) {
            super(itemView);
        }
    }

}
