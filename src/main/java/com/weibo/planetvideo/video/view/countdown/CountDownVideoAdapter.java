/*
 * Turns an internal list of VideoInfo into countdown rows for a RecyclerView, choosing the row
 * layout once from layoutType when rows are inflated. setVideos and clearVideos only change the
 * list, so the caller must notify the adapter afterwards. onBindViewHolder fills each row's cover,
 * title, author, play count with publish time, and duration. The first row also shows the wait
 * label. A row click goes to itemClickListener, and the more button opens VideoActionDialog with
 * the stored weiboContext.
 */
package com.weibo.planetvideo.video.view.countdown;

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
import com.weibo.planetvideo.feed.model.feedrecommend.Cover;
import com.weibo.planetvideo.feed.model.feedrecommend.UserInfo;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.utils.AppHelper;
import com.weibo.planetvideo.framework.utils.DateUtils;
import com.weibo.planetvideo.framework.utils.DrawableUtils;
import com.weibo.planetvideo.utils.dialog.VideoActionDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>竖屏和全屏模式下倒计时页面的适配器</p>
 */
public class CountDownVideoAdapter extends RecyclerView.Adapter<CountDownVideoAdapter.VideoItemHolder> {

    /**
     * Only this value picks the vertical item layout; any other layoutType falls back to the
     * horizontal layout.
     */
    public static final int TYPE_VERTICAL_SCREEN_LIST = 1;      // 倒计时视频列表的样式

    /**
     * The adapter owns this list: setVideos copies elements into it instead of keeping the
     * caller's list, so later changes to the caller's list don't reach the rows. A null argument
     * throws in addAll.
     */
    private final List<VideoInfo> videos;
    private Context context;

    private final int layoutType;

    private OnItemClickListener itemClickListener;
    /**
     * Read only when the more button opens the action dialog; it stays null until setWeiboContext
     * is called.
     */
    private StatisticsContext weiboContext;

    public CountDownVideoAdapter(Context context, int layoutType) {
        super();
        this.context = context;
        this.videos = new ArrayList<>();
        this.layoutType = layoutType;
    }

    public void setWeiboContext(StatisticsContext weiboContext) {
        this.weiboContext = weiboContext;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Neither this method nor clearVideos notifies the RecyclerView; call notifyDataSetChanged
     * afterwards, as the vertical countdown view does.
     */
    public void setVideos(List<VideoInfo> videos) {
        this.videos.clear();
        this.videos.addAll(videos);
    }

    public void clearVideos() {
        this.videos.clear();
    }

    @NonNull
    @Override
    public VideoItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the layout params resolve.
        View root = LayoutInflater.from(context).inflate(getItemLayoutId(), parent, false);
        return new VideoItemHolder(root);
    }

    private int getItemLayoutId() {
        // With TYPE_VERTICAL_SCREEN_LIST (1) the vertical layout is used; passing 2, for example,
        // yields the horizontal layout.
        return layoutType == TYPE_VERTICAL_SCREEN_LIST ? R.layout.item_count_down_vertical_list : R.layout.item_count_down_horizontal_list;
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public void onBindViewHolder(@NonNull VideoItemHolder holder, int position) {
        VideoInfo video = videos.get(position);
        // A null entry still counts in getItemCount and binds an empty row without listeners.
        if (video == null) {
            holder.coverView.setImageDrawable(DrawableUtils.createRoundedDefaultDrawable(8f));
            holder.titleView.setText("");
            holder.authorView.setText("");
            holder.groupTextView.setText("");
            holder.durationView.setText("");
            holder.waitStatusView.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(null);
            if (holder.moreButton != null) {
                holder.moreButton.setOnClickListener(null);
            }
            return;
        }
        // 封面
        String coverUrl = "";
        // coverUrl stays empty when there is no cover; a null url from getUrl is also treated as
        // empty by TextUtils.isEmpty, so the default drawable is shown instead of a load.
        final Cover cover = video.getCover();
        if (cover != null) {
            coverUrl = cover.getUrl();
        }
        // A new rounded drawable with radius 8 is built on every bind and serves as both the
        // loading placeholder and the no-cover image.
        GradientDrawable defaultDrawable = DrawableUtils.createRoundedDefaultDrawable(8f);
        if (!TextUtils.isEmpty(coverUrl)) {
            ImageLoader.with(BaseApp.getApp())
                    .load(coverUrl)
                    .placeholder(defaultDrawable)
                    .centerCrop()
                    .dontAnimate()
                    .into(holder.coverView);
        } else {
            holder.coverView.setImageDrawable(defaultDrawable);
        }

        // 标题
        String title = video.getTitle();
        holder.titleView.setText(title);

        // 作者
        UserInfo author = video.getAuthor();
        String authorStr = "";
        if (author != null) {
            authorStr = author.getScreen_name();    // 发布者
        }
        holder.authorView.setText(authorStr);

        // 播放次数和发布时间
        String groupStr = AppHelper.formatCount(video.getPlayCount()) + "次观看" + " · " + DateUtils.formatRelativeTime(video.getCreateTime());
        holder.groupTextView.setText(groupStr);

        // 等待第一个播放视频的等待状态
        if (position == 0) {
            holder.waitStatusView.setVisibility(View.VISIBLE);
        } else {
            holder.waitStatusView.setVisibility(View.GONE);
        }
        // 时长
        double originDuration = video.getOriginDuration();
        holder.durationView.setText(DateUtils.formatDurationSeconds(originDuration));

        // The layout may not contain the more button, in which case findViewById left this null.
        if (holder.moreButton != null) {
            holder.moreButton.setOnClickListener(view -> onMoreClick(video, view));
        }

        // itemClickListener is read at click time, so a listener set after binding still receives
        // clicks; with none set the click is ignored.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(video);
                }
            }
        });
    }

    private void onMoreClick(VideoInfo video, View view) {
        showVideoActions(video);
    }

    private void showVideoActions(VideoInfo video) {
        // weiboContext is whatever setWeiboContext last stored, possibly null.
        VideoActionDialog.getInstance().show(weiboContext, video);
    }

    public interface OnItemClickListener {
        void onItemClick(VideoInfo videoInfo);
    }

    /**
     * Looks up each child view once per inflated row so binds don't search the tree again.
     */
    static class VideoItemHolder extends RecyclerView.ViewHolder {

        private final ImageView coverView;   // 封面
        private final TextView waitStatusView; // 等待
        private final TextView durationView;    // 视频时长
        private final TextView titleView;       // 标题
        private final TextView authorView;      // 作者
        private final TextView groupTextView;   // 播放次数和发布时间

        private final ImageView moreButton;

        public VideoItemHolder(@NonNull View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.iv_item_video_cover);
            waitStatusView = itemView.findViewById(R.id.tv_item_wait_status);
            durationView = itemView.findViewById(R.id.tv_item_video_duration);
            titleView = itemView.findViewById(R.id.tv_item_video_title);
            authorView = itemView.findViewById(R.id.tv_item_video_author);
            groupTextView = itemView.findViewById(R.id.tv_item_video_group_text);
            moreButton = itemView.findViewById(R.id.iv_item_more_btn);
        }
    }
}
