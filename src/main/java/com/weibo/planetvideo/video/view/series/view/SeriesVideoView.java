/*
 * Shows a series as a horizontal RecyclerView under a title bar with sort and collapse-toggle
 * buttons, acting as the view side of SeriesContract. The presenter supplies whole lists through
 * setSeriesVideoView and extra pages through setItems; its hasPrevious and hasNext decide whether
 * the adapter shows loading cells, and scrolling near those cells calls presenter.loadAdjacent.
 * One StateBean per whole list records the current adapter position and is shared with the
 * adapter. Selections go to a SeriesAgent, and collapse state is kept in step with a
 * CollapsibleParent through the CollapseHeader callbacks.
 */
package com.weibo.planetvideo.video.view.series.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.feed.model.feedrecommend.PlayStartInfo;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.framework.event.MainThreadBus;
import com.weibo.planetvideo.framework.utils.DeviceUtils;
import com.weibo.planetvideo.framework.utils.NetUtils;
import com.weibo.planetvideo.video.event.PlaylistData;
import com.weibo.planetvideo.video.model.SeriesVideoInfo;
import com.weibo.planetvideo.video.model.SeriesVideoItemInfo;
import com.weibo.planetvideo.video.model.StateBean;
import com.weibo.planetvideo.video.playback2.PlayStartHelper;
import com.weibo.planetvideo.video.view.series.SeriesContract;
import com.weibo.planetvideo.widgets.collapse.CollapseHeader;
import com.weibo.planetvideo.widgets.collapse.CollapsibleParent;

import java.util.ArrayList;
import java.util.List;

public class SeriesVideoView extends LinearLayout implements View.OnClickListener, SeriesContract.View2, CollapseHeader, CollapsibleParent.OnCollapseScrollListener {

    public interface SeriesAgent {
        void onSortClicked();

        void onItemSelected(int index, VideoInfo videoInfo);
    }

    private RecyclerView recyclerView;
    private SeriesVideoAdapter adapter;
    private LinearLayoutManager layoutManager;
    private View titleLayout;
    private TextView titleView;
    private TextView subTitleView;
    private ImageView sortView;
    private ImageView toggleView;
    private SeriesContract.Presenter presenter;

    /**
     * Created by setSeriesVideoView and null until then; selectItem and updateItem read it
     * directly, so they rely on a list having been set.
     */
    private StateBean stateBean;
    /**
     * Records which toggle drawable is shown, true meaning the down arrow, so updateToggleIcon
     * only swaps the image when the collapse state differs from it.
     */
    private boolean arrowDown;
    private String playListId;
    private SeriesAgent agent;
    private CollapsibleParent collapseParent;
    /**
     * Reported as isExpanded; onScrolled sets it at either end of the collapse range and leaves it
     * unchanged in between.
     */
    private boolean agreeDragCollapsible = true;
    /**
     * Cached by measureHeaders together with titleHeight; 0 means not measured yet, so the next
     * getter measures again.
     */
    private int headerHeight;
    private int titleHeight;
    private ScrollListener scrollListener;

    public SeriesVideoView(Context context) {
        this(context, null);
    }

    public SeriesVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public SeriesVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
        initList();
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.series_card_layout, this, true);
        setOrientation(VERTICAL);
        titleLayout = findViewById(R.id.title_layout);
        titleView = findViewById(R.id.tv_title);
        subTitleView = findViewById(R.id.tv_sub_title);
        sortView = findViewById(R.id.iv_sort);
        sortView.setOnClickListener(this);
        toggleView = findViewById(R.id.iv_toggle);
        toggleView.setOnClickListener(this);
        recyclerView = findViewById(R.id.series_video);
    }

    private void initList() {
        // An IndexOutOfBoundsException thrown during layout is printed and that layout pass
        // dropped instead of propagating.
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // 6dp on both sides puts adjacent items 12dp apart and leaves 6dp at the outer
                // edges.
                outRect.left = DeviceUtils.dpToPx(6);
                outRect.right = DeviceUtils.dpToPx(6);
                outRect.top = 0;
                outRect.bottom = 0;
            }
        });
        // Shows the leading loading cell while the presenter has earlier items and the trailing
        // one while it has later ones. Both hooks call the presenter without a null check, so
        // setPresenter must come before the adapter is counted or laid out.
        adapter = new SeriesVideoAdapter() {
            @Override
            protected boolean hasFooter() {
                return presenter.hasNext();
            }

            @Override
            protected boolean hasHeader() {
                return presenter.hasPrevious();
            }
        };
        adapter.setItemClickListener(new SeriesVideoAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                selectItem(position);
            }
        });
        recyclerView.setAdapter(adapter);
        initScrollListener();
    }

    private void initScrollListener() {
        scrollListener = new ScrollListener();
        recyclerView.addOnScrollListener(scrollListener);
        // Runs the load-more check after a non-smooth jump, which produces no drag-then-idle
        // sequence for ScrollListener to react to.
        scrollRunnable = new Runnable() {
            @Override
            public void run() {
                loadMoreIfNeeded(recyclerView);
            }
        };
    }

    /**
     * Sets the dragging flag first so the next idle state may page, even for a tap. Tapping the
     * current item stops there. Otherwise every cell is rebound with a payload so item views only
     * refresh state, the agent gets the list index (position minus the header), and the list
     * smooth-scrolls to the item after 100ms.
     */
    private void selectItem(int position) {
        scrollListener.dragging = true;
        if (stateBean.getCurrentItemPosition() == position) {
            return;
        }
        stateBean.setCurrentItemPosition(position);
        Bundle b = new Bundle();
        b.putBoolean("update_duration", true);
        adapter.notifyItemRangeChanged(0, adapter.getItemCount(), b);
        VideoInfo videoInfo = adapter.getItem(position).getVideoInfo();
        int index = adapter.toDataIndex(position);
        if (agent != null) {
            agent.onItemSelected(index, videoInfo);
        }
        scrollToPosition(position, 100, true);
    }

    private void postPlayStartCheck() {
        // Posts the same runnable instance each time, and onDetachedFromWindow removes it.
        postDelayed(playStartChecker, 1000);
    }

    private PlayStartChecker playStartChecker = new PlayStartChecker();

    private class PlayStartChecker implements Runnable {

        @Override
        public void run() {
            updatePlayStartTimes();
        }
    }

    /**
     * Compares each item's stored start time with PlayStartHelper's value for its media id and
     * writes back any difference. It rebinds everything once if at least one changed. Null items,
     * video infos or start infos are skipped.
     */
    private void updatePlayStartTimes() {
        List<SeriesVideoItemInfo> seiresList = adapter.getItems();
        if (seiresList != null && seiresList.size() > 0) {
            boolean changed = false;
            for (SeriesVideoItemInfo item : seiresList) {
                if (item != null) {
                    VideoInfo videoInfo = item.getVideoInfo();
                    if (videoInfo != null) {
                        PlayStartInfo playStartInfo = videoInfo.getPlayStartInfo();
                        if (playStartInfo != null) {
                            int start = playStartInfo.getPlayStartTime();
                            int now = PlayStartHelper.getPlayStartTime(videoInfo.getMediaIdStr(), start);
                            if (start != now) {
                                playStartInfo.setPlayStartTime(now);
                                changed = true;
                            }
                        }
                    }
                }
            }
            if (changed) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void setPresenter(SeriesContract.Presenter presenter) {
        this.presenter = presenter;
    }

    public void scrollToMediaId(String mediaId, boolean smooth) {
        // The adapter already returns a header-shifted adapter position, which scrollToPosition
        // expects; no match means no scroll.
        int index = adapter.indexOfMediaId(mediaId);
        if (index != -1) {
            scrollToPosition(index, 100, smooth);
        }
    }

    @Override
    public void setSeriesVideoView(SeriesVideoInfo series, String currentMid, String playListId) {
        this.playListId = playListId;
        scrollListener.dragging = false;
        if (series != null) {
            titleView.setText(series.playListName);
            subTitleView.setText(series.totalCount + "个视频");
            List<SeriesVideoItemInfo> seiresList = series.data;
            adapter.setItems(seiresList);
            // A fresh StateBean per list drops state from the previous list; it is handed to the
            // adapter before notifyDataSetChanged so rebound views read it.
            stateBean = new StateBean();
            stateBean.setCurrentItemPosition(adapter.indexOfMediaId(currentMid));
            adapter.setStateBean(stateBean);
            adapter.notifyDataSetChanged();
            scrollToMediaId(currentMid, false);
            setCollapsed(false);
        }
        PlaylistData data = new PlaylistData(adapter.getItems());
        MainThreadBus.getInstance().post(data);
        updateToggleIcon();
        updateSortIcon();
    }

    @Override
    public void setItems(List<SeriesVideoItemInfo> seiresList, boolean atEnd) {
        // Adds a page from the presenter; when prepending, addItems also passes the added count to
        // the StateBean.
        adapter.addItems(seiresList, atEnd);
        List<SeriesVideoItemInfo> items = adapter.getItems();
        // Prepending shifts every position by the added count. The first child's x, taken before
        // notifying, is reused as the offset so the same item stays in view. For example, if first
        // visible is 2 and 5 items are prepended, the scroll goes to 7. If no child is laid out,
        // the adapter is notified without restoring the scroll position.
        if (!atEnd) {
            int firstVisibleIndex = layoutManager.findFirstVisibleItemPosition();
            View view = layoutManager.getChildAt(0);
            if (view != null) {
                float viewLeft = view.getX() - DeviceUtils.dpToPx(3);
                adapter.notifyDataSetChanged();
                layoutManager.scrollToPositionWithOffset(firstVisibleIndex + seiresList.size(), (int) viewLeft);
            } else {
                adapter.notifyDataSetChanged();
            }
        } else {
            adapter.notifyDataSetChanged();
        }
        // Every page, at either end, is broadcast as the whole current list.
        PlaylistData data = new PlaylistData(adapter.getItems());
        MainThreadBus.getInstance().post(data);
        updateToggleIcon();
        updateSortIcon();
    }

    @Override
    public void setVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void updateItem(SeriesVideoItemInfo seriesVideoItemInfo, boolean hasMore) {
        scrollListener.dragging = true;
        if (seriesVideoItemInfo == null) {
            return;
        }
        postPlayStartCheck();
        if (!hasMore) {
            int index = adapter.indexOf(seriesVideoItemInfo.getVideoInfo());
            if (index != -1) {
                stateBean.setCurrentItemPosition(index);
            }
            scrollToPosition(index, 100, false);
        }
        Bundle b = new Bundle();
        b.putBoolean("update_duration", true);
        adapter.notifyItemRangeChanged(0, adapter.getItemCount(), b);
    }

    /**
     * 获取当前剧集列表的id
     */
    public String getCurrrentPlayListId() {
        return playListId;
    }

    /**
     * 指定mediaId所在列表中的位置
     */
    public int indexOfMediaId(String mediaId) {
        // Unlike the adapter method of the same name, this returns the raw list index with no
        // header shift, e.g. 0 for the first item even while a header occupies adapter position 0.
        if (!TextUtils.isEmpty(mediaId) && adapter != null) {
            List<SeriesVideoItemInfo> list = adapter.getItems();
            for (int i = 0; i < list.size(); i++) {
                SeriesVideoItemInfo feedItemInfo = list.get(i);
                if (feedItemInfo != null &&
                        feedItemInfo.getVideoInfo() != null &&
                        TextUtils.equals(feedItemInfo.getVideoInfo().getMediaIdStr(), mediaId)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * 选中指定mediaId对应的视频
     */
    public void selectByMediaId(long id) {
        // Matches on the numeric media id and calls updateItem for every match instead of stopping
        // at the first one.
        List<SeriesVideoItemInfo> list = adapter.getItems();
        if (list != null && !list.isEmpty()) {
            for (SeriesVideoItemInfo itemInfo : list) {
                if (itemInfo.getVideoInfo() != null && itemInfo.getVideoInfo().getMediaId() == id) {
                    updateItem(itemInfo, false);
                }
            }
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Before a list is set there is nothing to restore. Otherwise the list jumps back to the
        // stored current position if the view is visible and that position is below the item
        // count.
        if (stateBean == null) return;
        int position = stateBean.getCurrentItemPosition();
        if (getVisibility() == VISIBLE && position > -1 && position < adapter.getItemCount()) {
            scrollToPosition(position, 100, false);
        }
    }

    private void scrollToPosition(int position, long delay, boolean smooth) {
        // Negative positions are ignored. The scroll is posted after the delay, so adapter updates
        // notified just before it are applied first. A non-smooth jump also schedules the
        // load-more check.
        if (position < 0) return;
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (smooth) {
                    recyclerView.smoothScrollToPosition(position);
                } else {
                    recyclerView.scrollToPosition(position);
                    rescheduleScroll();
                }
            }
        }, delay);
    }

    private Runnable scrollRunnable;


    public void setAgent(SeriesAgent seriesAgent) {
        if (agent != seriesAgent) {
            agent = seriesAgent;
        }
    }

    /**
     * 对应section剧集列表
     */
    public List<SeriesVideoItemInfo> getSeriesVideoList() {
        return adapter != null ? adapter.getItems() : new ArrayList<>();
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        int id = v.getId();
        if (R.id.iv_toggle == id) {
            onToggleClicked();
        } else if (R.id.iv_sort == id) {
            if (agent != null) {
                agent.onSortClicked();
                updateSortIcon();
                if (collapseParent != null) {
                    if (collapseParent.isCollapsed()) {
                        collapseParent.expand();
                    }
                }
            }
        }
    }

    private void onToggleClicked() {
        // Does nothing without a collapse parent or with an empty list; otherwise flips the parent
        // between collapsed and expanded and refreshes the arrow.
        if (collapseParent != null) {
            List<SeriesVideoItemInfo> list = adapter.getItems();
            if (list == null || list.size() <= 0) {
                return;
            }
            boolean currentState = collapseParent.isCollapsed();
            if (currentState) {
                collapseParent.expand();
            } else {
                collapseParent.collapse();
            }
            updateToggleIcon();
        }
    }

    private void updateToggleIcon() {
        if (collapseParent == null) {
            return;
        }
        if (collapseParent.isCollapsed()) {
            if (!arrowDown) {
                arrowDown = true;
                toggleView.setImageResource(R.drawable.series_card_arrow_down);
            }
        } else {
            if (arrowDown) {
                arrowDown = false;
                toggleView.setImageResource(R.drawable.series_card_arrow_up);
            }
        }
    }

    private void updateSortIcon() {
        if (presenter == null) {
            return;
        }
        // An ascending presenter shows the sort-down drawable and a descending one the sort-up
        // drawable; without a presenter the icon is left as is.
        if (presenter.isAscending()) {
            sortView.setImageResource(R.drawable.series_card_sort_down);
        } else {
            sortView.setImageResource(R.drawable.series_card_sort_up);
        }
    }

    /**
     * 获取当前播放视频位于列表中的索引位置
     */
    public int getCurrentPlayingIndex() {
        // Converts the stored adapter position to a list index, e.g. position 3 with a header
        // gives 2; with a header, a stored -1 becomes -2, and without a StateBean the result is
        // -1.
        return stateBean != null && adapter != null ? adapter.toDataIndex(stateBean.getCurrentItemPosition()) : -1;
    }

    private void setCollapsed(boolean collapsed) {
    }

    @Override
    public int getCollapseHeight() {
        if (headerHeight == 0) {
            measureHeaders();
        }
        // The collapsible amount is the whole measured height minus the title bar, e.g. 300px
        // total with a 60px title gives 240.
        return headerHeight - titleHeight;
    }

    @Override
    public int getHeaderHeight() {
        if (headerHeight == 0) {
            measureHeaders();
        }
        return headerHeight;
    }

    private void measureHeaders() {
        // AT_MOST with (1 << 30) - 1, the largest size a MeasureSpec carries, leaves both axes
        // effectively unbounded, so natural heights are measured. A measured height of 0 is not
        // cached, so the next getter call measures again.
        measure(MeasureSpec.makeMeasureSpec((1 << 30) - 1, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec((1 << 30) - 1, MeasureSpec.AT_MOST));
        headerHeight = getMeasuredHeight();
        titleHeight = titleLayout.getMeasuredHeight();
    }

    @Override
    public boolean isCollapsible() {
        // Only a visible view takes part in collapsing.
        return getVisibility() == VISIBLE;
    }

    @Override
    public boolean isExpanded() {
        return agreeDragCollapsible;
    }

    public void setAgreeDragCollapsible(boolean agree) {
        agreeDragCollapsible = agree;
    }


    @Override
    public void setCollapseParent(CollapsibleParent parent) {
        collapseParent = parent;
        // From here on the parent's scroll progress arrives in onScrolled.
        collapseParent.addScrollListener(this);
    }

    private ValueAnimator.AnimatorUpdateListener heightAnimatorListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            Integer changedValue = (Integer) animation.getAnimatedValue();
            getLayoutParams().height = changedValue;
            requestLayout();
        }
    };

    @Override
    public void onScrolled(boolean isTop, float dx) {
        if (collapseParent != null) {
            int total = collapseParent.getCollapseHeight();
            if (total > 0) {
                float ratio = Math .abs(dx / total);
                if (ratio <= 0.001f) {
                    setCollapsed(true);
                    setAgreeDragCollapsible(false);
                } else if (ratio >= 0.999f) {
                    setCollapsed(false);
                    setAgreeDragCollapsible(true);
                }
            }
            updateToggleIcon();
        }
    }

    //--------------------------------------Alias View ------------------------------------------

    @Override
    public View getView() {
        return this;
    }


    //--------------------------------------Scroll Logic ------------------------------------------

    private class ScrollListener extends RecyclerView.OnScrollListener {

        /**
         * Set by a user drag or by selectItem and updateItem, and cleared only in
         * setSeriesVideoView; loading a page does not clear it, so once set, every idle state
         * checks for more.
         */
        private boolean dragging = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            markDragging(newState);
            checkLoadMore(recyclerView, newState);
        }

        private void markDragging(int state) {
            if (state == RecyclerView.SCROLL_STATE_DRAGGING) {
                dragging = true;
            }
        }

        private void checkLoadMore(RecyclerView recyclerView, int state) {
            // Idle states reached without the flag, such as settling after a plain programmatic
            // scroll, never trigger paging from here.
            if (!dragging) {
                return;
            }
            if (state == RecyclerView.SCROLL_STATE_IDLE) {
                loadMoreIfNeeded(recyclerView);
            }
        }

    }

    /**
     * Needs a network connection. Earlier items come first: with a header, a first visible
     * position of 2 or less loads the previous page and stops. Otherwise, with a footer, the next
     * page loads when the last visible position nears the end. Example: header, footer and 10
     * items give a count of 12 and a threshold of 12 - 1 - 1 - 2 = 8, so a last visible position
     * of 8 or more loads the next page.
     */
    private void loadMoreIfNeeded(RecyclerView recyclerView) {
        LinearLayoutManager lm = layoutManager;
        int firstIndex = lm.findFirstVisibleItemPosition();
        boolean hasHeader = adapter.hasHeader();
        boolean hasFooter = adapter.hasFooter();
        if (NetUtils.isConnected(recyclerView.getContext())) {
            if (hasHeader && firstIndex - 2 <= 0) {
                presenter.loadAdjacent(false);
                return;
            }
            if (hasFooter) {
                int itemCount = adapter.getItemCount();
                int lastIndex = lm.findLastVisibleItemPosition();
                if (lastIndex >= itemCount - 1 - (hasHeader ? 1 : 0) - 2) {
                    presenter.loadAdjacent(true);
                }
            }
        }
    }

    private void rescheduleScroll() {
        // Removing first keeps a single pending check, so several quick jumps lead to one check
        // 200ms after the last.
        removeCallbacks(scrollRunnable);
        postDelayed(scrollRunnable, 200);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the pending play-start and load-more runnables so they don't run once the view has
        // left the window.
        removeCallbacks(playStartChecker);
        removeCallbacks(scrollRunnable);
    }
}
