/*
 * Builds a pull-to-refresh card list fed by a VideoListLoader, which onCreateView creates from the
 * page arguments. The adapter manager from createAdapterManager is shared by the loader and the
 * list view, so subclasses change the card types by overriding it. The loader and list exist only
 * after onCreateView. Auto playback is switched on at resume, off at pause, and follows bus events
 * in between.
 */
package com.weibo.planetvideo.feed.page;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.squareup.otto.Subscribe;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.base.Refreshable;
import com.weibo.planetvideo.card.delegate.BannerCardDelegate;
import com.weibo.planetvideo.card.delegate.BgHorizontalVideoListCardDelegate;
import com.weibo.planetvideo.card.delegate.ButtonCardDelegate;
import com.weibo.planetvideo.card.delegate.CommonUserCardDelegate;
import com.weibo.planetvideo.card.delegate.DoubleVideoInfoCardDelegate;
import com.weibo.planetvideo.card.delegate.FeedTitleCardDelegate;
import com.weibo.planetvideo.card.delegate.FriendsLikeInfoCardDelegate;
import com.weibo.planetvideo.card.delegate.HorizontalVideoListCardDelegate;
import com.weibo.planetvideo.card.delegate.LargeVideoInfoCardDelegate;
import com.weibo.planetvideo.card.delegate.MultiBloggerSeriesCardDelegate;
import com.weibo.planetvideo.card.delegate.MultiEntranceInfoDelegate;
import com.weibo.planetvideo.card.delegate.MultiUserSeriesCardDelegate;
import com.weibo.planetvideo.card.delegate.SearchBarCardDelegate;
import com.weibo.planetvideo.card.delegate.SeparatorLineCardDelegate;
import com.weibo.planetvideo.card.delegate.SingleVideoInfoCardDelegate;
import com.weibo.planetvideo.card.delegate.TextCardDelegate;
import com.weibo.planetvideo.card.delegate.TitleWithButtonCardDelegate;
import com.weibo.planetvideo.discover.delegate.ChannelSubscriptionAdapter;
import com.weibo.planetvideo.feed.cardlist.CardListListener;
import com.weibo.planetvideo.feed.loader.VideoListLoader;
import com.weibo.planetvideo.framework.base.BaseFragment;
import com.weibo.planetvideo.framework.widget.RefreshListener;
import com.weibo.planetvideo.framework.widget.pulltorefresh.PullToRefreshRecyclerView;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.DefaultAdapterManager;
import com.weibo.planetvideo.framework.widget.pulltorefresh.impl.IViewState;
import com.weibo.planetvideo.interaction.event.DetectVideoEvent;
import com.weibo.planetvideo.interaction.event.SwitchEvent;

/**
 * 按参数 path（接口）、method、extra（JSON 参数）加载的卡片列表，每种卡片一个 delegate。
 * 首次 onResume 时加载；下拉刷新重新加载，上拉加载下一页。
 */
public class CardListPage extends AbsPage implements Refreshable {
    protected PullToRefreshRecyclerView listView;
    protected DefaultAdapterManager adapterManager;
    /**
     * Null until onCreateView, which is why onPause, setCallback and the subscribers check it.
     */
    protected VideoListLoader presenter;
    /**
     * May be set before or after onCreateView. onCreateView passes the stored value to the new
     * loader, and setCallback forwards later changes.
     */
    private CardListListener callback;
    /**
     * The shown code only stores this value.
     */
    private String pageId;
    /**
     * Lets only the first onResume start loading, so returning to the page doesn't reload it.
     */
    private boolean firstLoad = true;

    public CardListPage(BaseFragment host) {
        super(host);
    }

    @Override
    protected int getContentView() {
        return R.layout.common_card_list_layout;
    }

    @Override
    public void onCreateView(Context context) {
        super.onCreateView(context);
        listView = findViewById(R.id.list_view);
        View header = createHeaderView(getSourceContext());
        // A subclass header is added only when the list's parent is a ViewGroup. It takes full
        // width and its own height, and is added after the list, so a FrameLayout parent draws it
        // on top.
        if (header != null && listView.getParent() instanceof ViewGroup) {
            ((ViewGroup) listView.getParent()).addView(header, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Sets the view shown in the LOADING state. getLoadingScene lets subclasses choose its
        // scene, 0 by default.
        listView.setViewStateView(LayoutInflater.from(getSourceContext()).inflate(R.layout.feed_list_loading_view, null), IViewState.VIEW_STATE.LOADING);
        if (listView.getDefaultViewState() != null) {
            listView.getDefaultViewState().setScene(getLoadingScene());
        }
        adapterManager = createAdapterManager();
        // Without arguments, path, method and extra are all null and reach the loader as null.
        String path = arguments != null ? arguments.getString("path") : null;
        String method = arguments != null ? arguments.getString("method") : null;
        String extra = arguments != null ? arguments.getString("extra") : null;
        presenter = new VideoListLoader(this, listView, path, method, extra, false);
        // The loader and the list use the same adapter manager, so cards the loader adds reach the
        // adapter the list shows.
        presenter.setAdapterManager(adapterManager);
        presenter.setListener(callback);
        listView.setAdapter(adapterManager.getAdapter());
        listView.setRefreshAndLoadMoreListener(new RefreshListener() {
            @Override
            public void onRefresh() {
                // On pull-to-refresh the listener clears its cards first, then the loader reloads
                // from the start.
                if (callback != null) {
                    callback.clearCards();
                }
                presenter.refresh();
            }

            @Override
            public void onLoadMore() {
                presenter.loadNextPage();
            }

            // A failed load-more retries with the same next-page request.
            @Override
            public void onRetryLoadMore() {
                presenter.loadNextPage();
            }
        });
    }

    /**
     * Registers one delegate per card type, and subclasses override this to add or replace types.
     * onCreateView calls it once per view, and each call makes a new manager.
     */
    protected DefaultAdapterManager createAdapterManager() {
        DefaultAdapterManager manager = new DefaultAdapterManager(this);
        manager.addDelegate(new CommonUserCardDelegate());
        manager.addDelegate(new BannerCardDelegate());
        manager.addDelegate(new FeedTitleCardDelegate());
        manager.addDelegate(new SeparatorLineCardDelegate());
        manager.addDelegate(new MultiUserSeriesCardDelegate());
        manager.addDelegate(new HorizontalVideoListCardDelegate());
        manager.addDelegate(new SingleVideoInfoCardDelegate());
        manager.addDelegate(new MultiEntranceInfoDelegate());
        manager.addDelegate(new BgHorizontalVideoListCardDelegate());
        manager.addDelegate(new TextCardDelegate());
        manager.addDelegate(new LargeVideoInfoCardDelegate());
        manager.addDelegate(new SearchBarCardDelegate());
        manager.addDelegate(new MultiBloggerSeriesCardDelegate());
        manager.addDelegate(new DoubleVideoInfoCardDelegate());
        manager.addDelegate(new TitleWithButtonCardDelegate());
        manager.addDelegate(new FriendsLikeInfoCardDelegate());
        manager.addDelegate(new ButtonCardDelegate());
        manager.addDelegate(new ChannelSubscriptionAdapter());
        return manager;
    }

    /**
     * 列表上方的视图（如筛选菜单），没有时返回 null
     */
    protected View createHeaderView(Context context) {
        // The default is no header, so onCreateView adds nothing above the list.
        return null;
    }

    /**
     * Works only after onCreateView, since listView is null before it.
     */
    protected void setListLayoutParams(FrameLayout.LayoutParams layoutParams) {
        listView.setLayoutParams(layoutParams);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (firstLoad) {
            firstLoad = false;
            loadFirstPage();
        }
        // presenter is used without a null check, so onResume relies on onCreateView having run.
        presenter.updateAutoPlayback(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.updateAutoPlayback(false);
        }
    }

    protected void loadFirstPage() {
        // Shows the loading state before the first request. Later refreshes go through the pull
        // refresh path instead.
        listView.setLoading();
        presenter.refresh();
    }

    @Override
    public void refresh() {
        // Scrolls up and starts a pull refresh, which ends in onRefresh above. Before onCreateView
        // it does nothing.
        if (listView != null) {
            listView.scrollToTopAndRefresh();
        }
    }

    /**
     * 合并进请求参数，下次加载时带上
     */
    public void restoreState(Bundle state) {
        // Needs presenter, so it may only be called after onCreateView.
        presenter.setExtraArgs(state);
    }

    public void setCallback(CardListListener callback) {
        this.callback = callback;
        if (presenter != null) {
            presenter.setListener(callback);
        }
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public int getLoadingScene() {
        return 0;
    }

    protected boolean hasNoTitleBar() {
        return false;
    }

    /**
     * Bus subscriber that turns auto playback on or off as the event says. Its overload with the
     * same name is told apart by the event type.
     */
    @Subscribe
    public void detectCardlistVideo(SwitchEvent event) {
        if (presenter != null) {
            presenter.updateAutoPlayback(event.enabled);
        }
    }

    @Subscribe
    public void detectCardlistVideo(DetectVideoEvent event) {
        if (presenter != null) {
            presenter.updateAutoPlayback(true);
        }
    }
}
