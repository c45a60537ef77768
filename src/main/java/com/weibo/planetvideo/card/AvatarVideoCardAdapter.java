/*
 * Binds a horizontal list of video cards, each with a cover, an optional tag image, a title, a
 * duration, an author name and a round avatar. setData replaces the list and redraws every item,
 * and the RecyclerView callbacks pass straight to createHolder and bindHolder. A tap on the avatar
 * opens the author's profile page with the statistics info from the StatisticsContext given to
 * setData. A tap on the whole card goes to the listener set through setOnItemClickListener. Shared
 * spacing and background come from CardStyleHelper, using the style given to setData.
 */
package com.weibo.planetvideo.card;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.weibo.imageloader.ImageLoader;
import com.weibo.imageloader.transform.RoundTransformation;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.card.model.style.BaseMultiItemStyle;
import com.weibo.planetvideo.feed.model.feedrecommend.Cover;
import com.weibo.planetvideo.feed.model.feedrecommend.CoverTag;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.utils.DateUtils;
import com.weibo.planetvideo.framework.utils.DrawableUtils;
import com.weibo.planetvideo.utils.channel.PageNavigator;

import java.util.ArrayList;
import java.util.List;

public class AvatarVideoCardAdapter extends RecyclerView.Adapter<AvatarVideoCardAdapter.VideoViewHolder> {
    private List<VideoInfo> videos;
    private BaseMultiItemStyle style;

    private LayoutInflater inflater;
    private float density;
    private AvatarVideoCardAdapter.OnItemClickListener itemClickListener;
    private StatisticsContext statisticsProvider;

    public AvatarVideoCardAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        videos = new ArrayList<>();
        density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * The items are copied into the adapter's own list, so later changes to the caller's list are
     * not seen until setData runs again. The style and statistics context are kept for every later
     * bind and avatar tap.
     */
    public void setData(StatisticsContext statisticsProvider, List<VideoInfo> videos, BaseMultiItemStyle style) {
        this.statisticsProvider = statisticsProvider;
        this.style = style;
        if (this.videos.size() != 0) this.videos.clear();
        this.videos.addAll(videos);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(AvatarVideoCardAdapter.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public AvatarVideoCardAdapter.VideoViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(@NonNull AvatarVideoCardAdapter.VideoViewHolder viewHolder, int i) {
        bindHolder(viewHolder, i);
    }

    /**
     * Every view type gets the same layout, so viewType plays no part. The holder caches its child
     * views once, so binding does no lookups.
     */
    public AvatarVideoCardAdapter.VideoViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_card_bg_horizontal_video_list, parent, false);
        AvatarVideoCardAdapter.VideoViewHolder holder = new AvatarVideoCardAdapter.VideoViewHolder(itemView);
        holder.coverImage = itemView.findViewById(R.id.iv_video_cover);
        holder.coverMask = itemView.findViewById(R.id.v_video_cover);
        holder.label4k = itemView.findViewById(R.id.video_4k_label);
        holder.avatar = itemView.findViewById(R.id.iv_avatar);
        holder.title = itemView.findViewById(R.id.tv_title);
        holder.duration = itemView.findViewById(R.id.tv_video_duration);
        holder.screenName = itemView.findViewById(R.id.tv_screen_name);
        return holder;
    }

    public void bindHolder(AvatarVideoCardAdapter.VideoViewHolder holder, int position) {
        final VideoInfo info = videos.get(position);
        // A null entry leaves the holder's views as they are.
        if (info == null) return;
        holder.title.setText(info.getTitle());

        // The empty defaults make a missing author, or a blank name or profile URL, show an empty
        // name and the default head image.
        String authorName = "";
        String authorUrl = "";
        if (info.getAuthor() != null) {
            authorName = !TextUtils.isEmpty(info.getAuthor().getScreen_name()) ? info.getAuthor().getScreen_name() : "";
            authorUrl = !TextUtils.isEmpty(info.getAuthor().getOriginProfileUrl()) ? info.getAuthor().getOriginProfileUrl() : "";
        }
        holder.screenName.setText(authorName);

        // If the model's duration has a fraction, the cast truncates it before formatting, e.g.
        // 65.9 becomes 65.
        long duration = (long) info.getOriginDuration();
        holder.duration.setText(DateUtils.formatDurationSeconds(duration));

        final Cover cover = info.getCover();
        String url = cover != null ? cover.getUrl() : "";
        // A radius of 0 gives square corners. The placeholder shows while the cover loads and
        // stays when the cover has no URL.
        GradientDrawable placeholder = DrawableUtils.createRoundedDefaultDrawable(0);
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.with(BaseApp.getApp()).load(url).placeholder(placeholder).centerCrop().into(holder.coverImage);
        } else {
            holder.coverImage.setImageDrawable(placeholder);
        }
        holder.coverMask.setBackground(DrawableUtils.createGradientDrawable(0));

        // A failed avatar load falls back to the same default head image that is used when there
        // is no URL.
        if (!TextUtils.isEmpty(authorUrl)) {
            ImageLoader.with(BaseApp.getApp())
                    .load(authorUrl)
                    .transform(new CenterCrop(), new RoundTransformation(12))
                    .error(R.drawable.login_head_log_out)
                    .into(holder.avatar);
        } else {
            holder.avatar.setImageResource(R.drawable.login_head_log_out);
        }

        // The listener captures this bind's item, so a recycled holder opens the profile of
        // whatever item it was last bound to.
        holder.avatar.setOnClickListener(v -> openAuthorProfile(info, v));

        final CoverTag coverTag = info.getCoverTag();
        if (null != coverTag) {
            String imgUrl = coverTag.getImgUrl();
            // Every branch sets the tag's visibility explicitly, so a recycled holder never keeps
            // a tag from an earlier item. The tag shows only when it is marked shown and has an
            // image URL.
            if (coverTag.isShown() && !TextUtils.isEmpty(imgUrl)) {
                holder.label4k.setVisibility(View.VISIBLE);
                ImageLoader.with(BaseApp.getApp()).load(imgUrl).centerCrop().into(holder.label4k);
            } else {
                holder.label4k.setVisibility(View.GONE);
            }
        } else {
            holder.label4k.setVisibility(View.GONE);
        }

        // 公共样式更新
        View itemView = holder.itemView;
        // The style is applied again on every bind because holders are reused across positions.
        CardStyleHelper.applyItemStyle(itemView, style, getItemCount(), position);

        // The handler is attached only if a listener was set before this bind. A listener set
        // later reaches items that are already bound only after they are bound again.
        if (itemClickListener != null) {
            itemView.setOnClickListener(v -> dispatchItemClick(holder, v));
        }
    }

    /**
     * Does nothing when the item has no author. Otherwise the profile page receives the author and
     * the full statistics info under fixed bundle keys.
     */
    private void openAuthorProfile(VideoInfo info, View view) {
        if (info.getAuthor() != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("key_statisticsInfo", this.statisticsProvider.getFullStatisticsInfo());
            bundle.putSerializable("user", info.getAuthor());
            PageNavigator.openUserProfilePage(bundle);
        }
    }

    /**
     * The position is read from the holder at click time, so it reflects the item's current place
     * rather than its place when it was bound.
     */
    private void dispatchItemClick(AvatarVideoCardAdapter.VideoViewHolder holder, View view) {
        itemClickListener.onItemClick(view, holder.getLayoutPosition());
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    /**
     * A position outside 0 to getItemCount() - 1 makes the list throw IndexOutOfBoundsException.
     */
    public VideoInfo getItem(int position) {
        return videos.get(position);
    }

    /**
     * The child view references are filled in by createHolder, not by the constructor.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {

        ImageView coverImage;
        View coverMask;
        ImageView label4k;
        ImageView avatar;
        TextView title;
        TextView duration;
        TextView screenName;

        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Receives the tapped card view and its layout position at click time.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
