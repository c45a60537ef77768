/*
 * Shows a horizontally scrolling, snapping row of recommended users with a close button, and tells
 * an EmptyListener when the row should go away. setStatisticsProvider must be called before
 * setData, which builds the adapter once and hooks a data observer that reports when the list
 * becomes empty. While attached to a window the view listens on the main-thread event bus, and
 * when a user becomes followed it scrolls two positions past the snapped item.
 */
package com.weibo.planetvideo.card.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.card.UserSeriesAdapter;
import com.weibo.planetvideo.card.model.style.AvatarStyle;
import com.weibo.planetvideo.card.model.style.BaseItemStyle;
import com.weibo.planetvideo.card.model.style.BaseMultiItemStyle;
import com.weibo.planetvideo.feed.model.feedrecommend.UserInfo;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.event.MainThreadBus;
import com.weibo.planetvideo.framework.utils.LogUtils;
import com.weibo.planetvideo.interaction.event.UserEvent;
import com.weibo.planetvideo.utils.channel.PageNavigator;

import java.util.List;

public class MultiUserRecommendView extends FrameLayout {

    /**
     * Built once by getItemStyle and reused for every setData call.
     */
    private BaseMultiItemStyle itemStyle;

    private ImageView closeView;
    private RecyclerView userRecyclerView;
    private LinearLayoutManager layoutManager;

    private UserSeriesAdapter userAdapter;
    private RecyclerView.AdapterDataObserver dataObserver;
    private StatisticsContext statisticsProvider;

    /**
     * Guards bus registration so repeated attach or detach calls act only once in a row.
     */
    private boolean registered;
    /**
     * True while dataObserver is registered on userAdapter; cleared on detach.
     */
    private boolean observerRegistered;

    private GallerySnapHelper snapHelper;
    private EmptyListener listener;

    public MultiUserRecommendView(Context context) {
        this(context, null);
    }

    public MultiUserRecommendView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiUserRecommendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_multi_user_recommend, this);
        initViews();
    }

    private void initViews() {
        closeView = (ImageView) findViewById(R.id.iv_close);
        userRecyclerView = (RecyclerView) findViewById(R.id.rv_multi_user_container);
        // Overridden so programmatic smooth scrolls run at a fixed 0.15 ms per pixel, whatever the
        // screen density.
        layoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        return 0.15f;
                    }
                };
                linearSmoothScroller.setTargetPosition(position);
                startSmoothScroll(linearSmoothScroller);
            }
        };
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        userRecyclerView.setLayoutManager(layoutManager);

        // GallerySnapHelper only finds a snap view through a LinearLayoutManager, which is why it
        // is attached after this one is set.
        snapHelper = new GallerySnapHelper();
        snapHelper.attachToRecyclerView(userRecyclerView);

        // Closing only reports empty; removing or hiding the view is left to the listener.
        closeView.setOnClickListener(view -> onCloseClick(view));
    }

    private void onCloseClick(View view) {
        if (listener != null) {
            listener.onEmpty();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        if (!registered) {
            registered = true;
            MainThreadBus.getInstance().register(this);
            LogUtils.info("MultiUserRecommendView", "onAttachedToWindow() ==> register " + this.hashCode());
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (registered) {
            registered = false;
            MainThreadBus.getInstance().unregister(this);
            LogUtils.info("MultiUserRecommendView", "onDetachedFromWindow() ==> unregister " + this.hashCode());
        }
        // The observer is removed on detach and is only added back by the next setData call.
        if (userAdapter != null && observerRegistered) {
            observerRegistered = false;
            userAdapter.unregisterAdapterDataObserver(dataObserver);
        }
        super.onDetachedFromWindow();
    }

    @Subscribe
    public void onUserFollowStateChanged(UserEvent changeEvent) {
        LogUtils.info("MultiUserRecommendView", "onUserFollowStateChanged() ==> changeEvent " + this.hashCode());
        // Only events for a now-followed user are acted on; others and events with no user are
        // ignored.
        if (changeEvent.user != null && changeEvent.user.isFollowing()) {
            View targetView = snapHelper.findSnapView(layoutManager);
            if (null != targetView) {
                int position = userRecyclerView.getChildAdapterPosition(targetView);
                // Requires position + 2 to be a valid index; e.g. with 10 items, snapped position
                // 7 scrolls to 9, while position 8 does nothing.
                if (userAdapter.getItemCount() - 2 > position) {
                    userRecyclerView.smoothScrollToPosition(position + 2);
                }
            }
        }
    }

    public void setStatisticsProvider(StatisticsContext statisticsProvider) {
        this.statisticsProvider = statisticsProvider;
    }

    public void setData(List<UserInfo> data) {
        // Without a statistics provider nothing is bound, since both the adapter and profile
        // navigation need it.
        if (statisticsProvider == null) {
            return;
        }
        // The adapter is created and configured once; later calls only replace its data.
        if (userAdapter == null) {
            userAdapter = new UserSeriesAdapter(statisticsProvider);
            userAdapter.setItemClickListener((v, pos) -> openUserProfile(v, pos));
            userAdapter.setDeleteVisible(true);
            userAdapter.setEditable(true);
            userAdapter.setNeedAlertUnfollow(false);
            userRecyclerView.setAdapter(userAdapter);
        }
        userAdapter.setData(data, getItemStyle(), null);

        if (dataObserver == null) {
            dataObserver = new RecyclerView.AdapterDataObserver() {
                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    LogUtils.info("MultiUserRecommendView", "onItemRangeRemoved(int positionStart, int itemCount)");
                    // Once removals leave the adapter empty, the owner is told so it can drop the
                    // row.
                    if (userAdapter.getItemCount() == 0 && listener != null) {
                        listener.onEmpty();
                    }
                }
            };
        }
        if (!observerRegistered) {
            observerRegistered = true;
            userAdapter.registerAdapterDataObserver(dataObserver);
        }
    }

    /**
     * Opens the profile of the user at the clicked position, passing the full statistics info
     * along.
     */
    private void openUserProfile(View view, int pos) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("key_statisticsInfo", statisticsProvider.getFullStatisticsInfo());
        bundle.putSerializable("user", userAdapter.getUser(pos));
        PageNavigator.openUserProfilePage(bundle);
    }

    private BaseMultiItemStyle getItemStyle() {
        if (itemStyle == null) {
            itemStyle = new BaseMultiItemStyle();
            // This local shadows the field; the field is reached as this.itemStyle.
            BaseItemStyle itemStyle = new BaseItemStyle();
            // Fixed styling: an item gap and corner radius of 12, white items, and a 48 by 48
            // avatar.
            itemStyle.itemGap = 12f;
            itemStyle.itemColor = "#ffffff";
            itemStyle.radius = 12f;
            AvatarStyle avatarStyle = new AvatarStyle();
            avatarStyle.width = 48f;
            avatarStyle.height = 48f;
            itemStyle.avatarStyle = avatarStyle;
            this.itemStyle.itemStyle = itemStyle;
        }
        return itemStyle;
    }

    public void setListener(EmptyListener listener) {
        this.listener = listener;
    }

    public interface EmptyListener {
        void onEmpty();
    }
}
