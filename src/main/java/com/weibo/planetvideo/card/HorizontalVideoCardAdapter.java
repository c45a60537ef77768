/*
 * Binds a horizontal list of video cards, each with a cover, an optional tag image, a title, a
 * duration and a play count. Sizes, corner radius, background colour, gaps and the play-count
 * toggle come from the style given to setData. Built-in defaults apply when that style or its item
 * style is null. Dimensions are kept in dp and multiplied by the screen density captured in the
 * constructor. A tap on a card goes to the listener set through setOnItemClickListener, with the
 * card's current position.
 */
package com.weibo.planetvideo.card;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.weibo.imageloader.ImageLoader;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.card.model.style.BaseMultiItemStyle;
import com.weibo.planetvideo.feed.model.feedrecommend.Cover;
import com.weibo.planetvideo.feed.model.feedrecommend.CoverTag;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.utils.AppHelper;
import com.weibo.planetvideo.framework.utils.ColorUtils;
import com.weibo.planetvideo.framework.utils.DateUtils;
import com.weibo.planetvideo.framework.utils.DimenUtils;
import com.weibo.planetvideo.framework.utils.DrawableUtils;
import com.weibo.planetvideo.framework.view.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class HorizontalVideoCardAdapter extends RecyclerView.Adapter<HorizontalVideoCardAdapter.HorizontalViewHolder> {
    private List<VideoInfo> videos;
    private BaseMultiItemStyle style;
    private LayoutInflater inflater;
    private float density;
    private ItemClickListener clickListener;

    public HorizontalVideoCardAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        videos = new ArrayList<>();
        density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Copies the items, keeps the style for every later bind and redraws all items.
     */
    public void setData(List<VideoInfo> videos, BaseMultiItemStyle style) {
        this.style = style;
        if (this.videos.size() != 0) this.videos.clear();
        this.videos.addAll(videos);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.clickListener = listener;
    }

    @NonNull
    @Override
    public HorizontalViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(@NonNull HorizontalViewHolder viewHolder, int i) {
        bindHolder(viewHolder, i);
    }

    /**
     * Every view type uses one layout, and the child views are looked up once here.
     */
    public HorizontalViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_card_horizontal_video_list, parent, false);
        HorizontalViewHolder holder = new HorizontalViewHolder(itemView);
        holder.cover = itemView.findViewById(R.id.iv_video_cover);
        holder.coverMask = itemView.findViewById(R.id.v_video_cover);
        holder.label4k = itemView.findViewById(R.id.video_4k_label);
        holder.title = itemView.findViewById(R.id.tv_title);
        holder.duration = itemView.findViewById(R.id.tv_video_duration);
        holder.playCount = itemView.findViewById(R.id.tv_play_count);
        return holder;
    }

    public void bindHolder(HorizontalViewHolder holder, int position) {
        final VideoInfo info = videos.get(position);
        holder.title.setText(info.getTitle());

        // The formatted count is followed by a fixed "次观看" suffix.
        String playCount = AppHelper.formatCount(info.getPlayCount());
        holder.playCount.setText(playCount.concat("次观看"));

        long duration = (long) info.getOriginDuration();
        holder.duration.setText(DateUtils.formatDurationSeconds(duration));

        final Cover cover = info.getCover();
        String url = cover != null ? cover.getUrl() : "";

        // These defaults, in dp, apply when the style or its item style is null: a gap of 12, no
        // edge offsets, a 142 by 80 cover, radius 8, a white background and cell style 1.
        int itemGap = (int) (12 * density);
        int leftOffset = 0;
        int rightOffset = 0;
        float coverWidth = 142;
        float coverHeight = 80;
        BaseMultiItemStyle multiItemStyle = this.style;
        float radius = 8;
        int itemBgColor = BaseApp.getApp().getResources().getColor(R.color.c_white);
        int cellStyle = 1;
        if (multiItemStyle != null && multiItemStyle.itemStyle != null) {
            // The gap and offsets become whole pixels here; at density 3, a 12 dp gap is 36 px.
            // The style's gap and radius replace the defaults even when they are 0, whereas the
            // cover size and cell style replace them only when positive.
            itemGap = (int) (multiItemStyle.itemStyle.itemGap * density);
            leftOffset = (int) (multiItemStyle.leftOffset * density);
            rightOffset = (int) (multiItemStyle.rightOffset * density);
            radius = multiItemStyle.itemStyle.radius;
            // The background colour is replaced only when the style gives a non-empty value.
            if (!TextUtils.isEmpty(multiItemStyle.itemStyle.itemColor))
                itemBgColor = ColorUtils.parseColor(multiItemStyle.itemStyle.itemColor);
            if (multiItemStyle.itemStyle.videoCoverWidth > 0)
                coverWidth = multiItemStyle.itemStyle.videoCoverWidth;
            if (multiItemStyle.itemStyle.videoCoverHeight > 0)
                coverHeight = multiItemStyle.itemStyle.videoCoverHeight;
            if (multiItemStyle.itemStyle.cellStyle > 0) cellStyle = multiItemStyle.itemStyle.cellStyle;
        }

        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        int itemCount = getItemCount();
        // The first item takes leftOffset on its left, the last takes rightOffset on its right,
        // and the others take itemGap on the right. With three items, item 0 gets leftOffset and a
        // gap, item 1 gets 0 and a gap, and item 2 gets 0 and rightOffset. A single item gets both
        // offsets.
        if (position == itemCount - 1) {
            lp.rightMargin = rightOffset;
        } else {
            lp.rightMargin = itemGap;
        }
        if (position == 0) {
            lp.leftMargin = leftOffset;
        } else {
            lp.leftMargin = 0;
        }
        // The card is as wide as its cover. For example, 142 dp at density 2.75 is 390.5 and
        // truncates to 390 px.
        lp.width = (int) (coverWidth * density);
        holder.itemView.setBackground(DrawableUtils.createRoundedDrawable(radius, itemBgColor));
        holder.itemView.setLayoutParams(lp);
        // The cover takes its corner radius in pixels, so the dp radius is scaled first.
        holder.cover.setCornerRadius((int) (radius * density));
        holder.coverMask.setBackground(DrawableUtils.createGradientDrawable(radius));

        ViewGroup.LayoutParams ivPara = holder.cover.getLayoutParams();
        ivPara.width = (int) (coverWidth * density);
        ivPara.height = (int) (coverHeight * density);
        holder.cover.setLayoutParams(ivPara);

        ViewGroup.LayoutParams maskPara = holder.coverMask.getLayoutParams();
        maskPara.width = (int) (coverWidth * density);
        // The mask matches the cover's width but keeps a fixed 23 dp height whatever the cover
        // height.
        maskPara.height = DimenUtils.dpToPx(23);
        holder.coverMask.setLayoutParams(maskPara);

        // Only cell style 1 shows the play count. Non-positive style values keep the default of 1,
        // so hiding the count needs a positive value other than 1.
        holder.playCount.setVisibility(cellStyle == 1 ? View.VISIBLE : View.GONE);

        // The placeholder uses the card's corner radius and stays in place when there is no cover
        // URL.
        GradientDrawable placeholder = DrawableUtils.createRoundedDefaultDrawable(radius);
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.with(BaseApp.getApp()).load(url).placeholder(placeholder).centerCrop().into(holder.cover);
        } else {
            holder.cover.setImageDrawable(placeholder);
        }

        CoverTag coverTag = info.getCoverTag();
        if (null != coverTag) {
            String imgUrl = coverTag.getImgUrl();
            // Every path sets the tag's visibility, so a recycled holder drops an earlier item's
            // tag. The tag shows only when it is marked shown and has an image URL.
            if (coverTag.isShown() && !TextUtils.isEmpty(imgUrl)) {
                holder.label4k.setVisibility(View.VISIBLE);
                ImageLoader.with(BaseApp.getApp()).load(imgUrl).centerCrop().into(holder.label4k);
            } else {
                holder.label4k.setVisibility(View.GONE);
            }
        } else {
            holder.label4k.setVisibility(View.GONE);
        }

        // The handler is attached only if a listener was set before this bind.
        if (clickListener != null) {
            View itemView = holder.itemView;
            itemView.setOnClickListener(v -> dispatchItemClick(holder, v));
        }
    }

    /**
     * The position is read at click time, so it follows the item after inserts or moves.
     */
    private void dispatchItemClick(HorizontalViewHolder holder, View view) {
        clickListener.onItemClick(view, holder.getLayoutPosition());
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    /**
     * A position outside the list's range makes the list throw IndexOutOfBoundsException.
     */
    public VideoInfo getItem(int position) {
        return videos.get(position);
    }

    public class HorizontalViewHolder extends RecyclerView.ViewHolder {

        RoundedImageView cover;
        View coverMask;
        ImageView label4k;
        TextView title;
        TextView duration;
        TextView playCount;

        public HorizontalViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Receives the tapped card view and its layout position at click time.
     */
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
