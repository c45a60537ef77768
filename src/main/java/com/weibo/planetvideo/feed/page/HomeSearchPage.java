/*
 * Home tab page with a search entry, a follow button and a pull-to-refresh feed list for one tab
 * type taken from the page arguments. onCreateView wires the list to a HomeTabItems adapter
 * manager and a HomeFeedLoader, then calls refresh; the next onResume shows the loading state and
 * makes the loader refresh. Next-page loads are gated: the loader's callback sets loadMorePending,
 * and the scroll listener asks for the next page only when that flag is set, the list is in
 * load-more state and five or fewer items remain past the last visible one. Video playback in the
 * list follows onResume and onPause.
 */
package com.weibo.planetvideo.feed.page;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.base.LifeCycleListener;
import com.weibo.planetvideo.base.NoAnimationPage;
import com.weibo.planetvideo.feed.adapter.HomeTabItems;
import com.weibo.planetvideo.feed.loader.HomeFeedLoader;
import com.weibo.planetvideo.framework.umeng.UmengUtils;
import com.weibo.planetvideo.framework.base.BaseFragment;
import com.weibo.planetvideo.framework.route.Router;
import com.weibo.planetvideo.framework.widget.RefreshListener;
import com.weibo.planetvideo.framework.widget.pulltorefresh.PullToRefreshRecyclerView;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.DefaultAdapterManager;
import com.weibo.planetvideo.framework.widget.pulltorefresh.impl.IViewState;
import com.weibo.planetvideo.system.PlanetApplication;
import com.weibo.planetvideo.utils.channel.PageNavigator;
import com.weibo.planetvideo.video.playback.PlaybackState;

public class HomeSearchPage extends NoAnimationPage {

    private PullToRefreshRecyclerView refreshLayout;
    private LifeCycleListener feedAdapterHelper;
    /**
     * Read from the "tab_key" argument in the constructor; the refresh and load-more listeners
     * call toString on it, so it must not be null by then.
     */
    private HomePage.HomeTabType tabType;
    /**
     * Set at the end of onCreateView so that the following onResume runs one loading-state
     * refresh, then cleared there.
     */
    private boolean firstResume = false;
            /**
             * Set by the loader's callback and cleared once the scroll listener has requested the
             * next page, so each callback allows at most one request.
             */
            private boolean loadMorePending;

    public HomeSearchPage(BaseFragment host) {
        super(host);
                tabType = (HomePage.HomeTabType) arguments.getSerializable("tab_key");
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_home_search;
    }

    @Override
    public void onCreateView(Context context) {
        super.onCreateView(context);
                findViewById(R.id.lvSearch).setOnClickListener(v -> openSearch(v));
        refreshLayout = (PullToRefreshRecyclerView) findViewById(R.id.main_list);
        refreshLayout.setViewStateView(LayoutInflater.from(getContext()).inflate(R.layout.feed_list_loading_view, null), IViewState.VIEW_STATE.LOADING);
        DefaultAdapterManager manager;
        manager = new HomeTabItems(this, tabType);
        // The callback given here only marks a load as pending; the next-page request itself is
        // made later by the scroll listener.
        feedAdapterHelper = new HomeFeedLoader(refreshLayout, this, tabType, () -> {
                        markLoadMorePending();
        });
        feedAdapterHelper.setAdapterManager(manager);
        refreshLayout.setAdapter(manager.getAdapter());
        refreshLayout.setRefreshAndLoadMoreListener(new RefreshListener() {
                        @Override
            public void onRefresh() {
                feedAdapterHelper.refresh();
                // Comparing the toString values means only the recommend tab sends this refresh
                // event.
                if (TextUtils.equals(tabType.toString(), HomePage.HomeTabType.RECOMMEND.toString())) {
                    UmengUtils.onEvent(PlanetApplication.getApp(), "10000");
                }
            }

            @Override
            public void onLoadMore() {
                // This callback fetches nothing; pages are requested by the scroll listener and by
                // onRetryLoadMore.
                if (TextUtils.equals(tabType.toString(), HomePage.HomeTabType.RECOMMEND.toString())) {
                    UmengUtils.onEvent(PlanetApplication.getApp(), "10001");
                }
            }

            @Override
            public void onRetryLoadMore() {
                feedAdapterHelper.loadNextPage();
            }
        });
                        refreshLayout.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Example: with 40 items and the last visible one at position 36, 40 - 36 = 4 <=
                // 5, so a pending load in load-more state requests the next page; at position 30
                // the gap is 10 and nothing happens. The cast assumes the list uses a
                // LinearLayoutManager.
                if (loadMorePending && llm.getItemCount() - llm.findLastVisibleItemPosition() <= 5 && refreshLayout.isLoadingMore()) {
                    feedAdapterHelper.loadNextPage();
                    loadMorePending = false;
                }
            }
        });
        firstResume = true;
        findViewById(R.id.home_add_follow).setOnClickListener(v -> onFollowClick(v));
        refresh();
    }

            private void markLoadMorePending() {
        loadMorePending = true;
    }

    private void openSearch(View v) {
        Uri searchUri = Uri.parse("wbplanet://search");
        Router.getInstance().build(searchUri).navigate(this);
    }

    private void onFollowClick(View v) {
        Bundle args = getStatisticsInfoArgs();
        args.putString("channel", "recommend_people");
        PageNavigator.openStatusPage(args);
        UmengUtils.onEvent(PlanetApplication.getApp(), "10020");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes list playback on every resume, paired with the pause in onPause.
        PlaybackState.obtain(refreshLayout.getRecyclerView()).resume();
        if (firstResume) {
                        firstResume = false;
            refreshLayout.setLoading();
            feedAdapterHelper.refresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        PlaybackState.pause(refreshLayout.getRecyclerView());
    }

    @Override
    public void refresh() {
        // Also called at the end of onCreateView, before the first onResume.
        refreshLayout.scrollToTopAndRefresh();
    }

    @Override
    public String getUICode() {
            return "30000501";
    }

    @Override
    protected boolean isUICodePage() {
        return true;
    }
}
