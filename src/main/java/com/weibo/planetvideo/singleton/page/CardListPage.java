/*
 * Shows a pull-to-refresh card list whose card types are chosen by the "channel" argument, with
 * data loaded through a ResultListPresenter. onCreateView builds the widget, the adapter manager
 * and the presenter. The first onResume starts the initial load, and every resume re-attaches
 * video playback state to the recycler view, which onPause detaches again. Pull-to-refresh and
 * paging gestures from the widget are forwarded to the presenter, which fills the adapter that the
 * manager owns.
 */
package com.weibo.planetvideo.singleton.page;

import android.content.Context;
import android.view.LayoutInflater;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.base.ImmediatePage;
import com.weibo.planetvideo.discover.delegate.ChannelSubscriptionAdapter;
import com.weibo.planetvideo.feed.adapter2.RankTitleAdapter;
import com.weibo.planetvideo.feed.adapter2.SearchVideoAdapter;
import com.weibo.planetvideo.feed.adapter2.UserSearchAdapter;
import com.weibo.planetvideo.framework.base.BaseFragment;
import com.weibo.planetvideo.framework.widget.RefreshListener;
import com.weibo.planetvideo.framework.widget.pulltorefresh.PullToRefreshRecyclerView;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.DefaultAdapterManager;
import com.weibo.planetvideo.framework.widget.pulltorefresh.impl.IViewState;
import com.weibo.planetvideo.singleton.cardlist.CardListAdapterManager;
import com.weibo.planetvideo.singleton.presenter.ResultListPresenter;
import com.weibo.planetvideo.singleton.videoadapter.RankingVideoAdapter;
import com.weibo.planetvideo.singleton.videoadapter.SearchResultTitleAdapter;
import com.weibo.planetvideo.video.playback.PlaybackState;

public class CardListPage extends ImmediatePage {

    /**
     * Stays true until the first onResume, so the initial fetch runs once per page instance; later
     * resumes, such as coming back from another page, keep the list already loaded.
     */
    private boolean firstLoad = true;

    private PullToRefreshRecyclerView pullListView;
    private ResultListPresenter listController;

    public CardListPage(BaseFragment fragment) {
        super(fragment);
    }

    @Override
    public void onCreateView(Context context) {
        super.onCreateView(context);
        setupList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Attached on every resume, not only the first, because onPause detaches it each time the
        // page leaves the foreground.
        PlaybackState.attach(pullListView.getRecyclerView()).resume();
        if (firstLoad) {
            firstLoad = false;
            // Shows the LOADING view registered in setupList until the first refresh result
            // arrives.
            pullListView.setLoading();
            listController.refresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        PlaybackState.detach(pullListView.getRecyclerView());
    }


    /**
     * Has to run from onCreateView, before onResume, because it assigns pullListView and
     * listController and both are used unguarded afterwards.
     */
    private void setupList() {
        pullListView = (PullToRefreshRecyclerView) findViewById(R.id.list_view);
        pullListView.setViewStateView(LayoutInflater.from(getSourceContext()).inflate(R.layout.feed_list_loading_view, null), IViewState.VIEW_STATE.LOADING);
        // A normal scroll to the end and a retry after a failed page both call loadNextPage, so
        // all paging state is kept in the presenter.
        pullListView.setRefreshAndLoadMoreListener(new RefreshListener() {
            @Override
            public void onRefresh() {
                listController.refresh();
            }

            @Override
            public void onLoadMore() {
                listController.loadNextPage();
            }

            @Override
            public void onRetryLoadMore() {
                listController.loadNextPage();
            }
        });

        DefaultAdapterManager adapterManager = new CardListAdapterManager(this) {
            @Override
            protected void init() {
                // An absent channel returns early, and a channel other than the two cases adds no
                // delegates here; "ranking", for example, registers a title row and a ranking
                // video row.
                String channel = CardListPage.this.arguments.getString("channel");
                if (channel == null) return;
                switch (channel) {
                    case "ranking": {
                        addDelegate(new RankTitleAdapter());
                        addDelegate(new RankingVideoAdapter());
                        break;
                    }
                    case "search_result": {
                        addDelegate(new UserSearchAdapter());
                        addDelegate(new SearchResultTitleAdapter());
                        addDelegate(new SearchVideoAdapter());
                        addDelegate(new ChannelSubscriptionAdapter());
                        break;
                    }
                }
            }
        };
        // The presenter gets the same manager whose adapter is set on the widget next, so the
        // results it loads go into the adapter the list displays.
        listController = new ResultListPresenter(pullListView, this, arguments);
        listController.setAdapterManager(adapterManager);
        pullListView.setAdapter(adapterManager.getAdapter());
    }

    @Override
    protected int getContentView() {
        return R.layout.common_card_list_layout;
    }
}
