/*
 * Base for pull-to-refresh list pages with a title bar. The constructor reads arguments, then
 * onCreateView binds the views, builds the adapter and presenter from subclass factories and
 * starts the first load. The presenter receives the adapter manager and drives it, while the
 * list's refresh, load-more and retry callbacks all call into the presenter. Subclasses supply
 * readArguments, createAdapter and createPresenter: the first runs during construction, the other
 * two only inside onCreateView after listView is bound.
 */
package com.weibo.planetvideo.discover.page;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.base.LifeCycleListener;
import com.weibo.planetvideo.framework.base.BaseFragment;
import com.weibo.planetvideo.framework.widget.RefreshListener;
import com.weibo.planetvideo.framework.widget.pulltorefresh.PullToRefreshRecyclerView;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.DefaultAdapterManager;
import com.weibo.planetvideo.framework.widget.pulltorefresh.impl.IViewState;

public abstract class BaseListPage extends AbsPage {

    protected PullToRefreshRecyclerView listView;
    private ViewGroup titleWrapper;
    private ImageView backIcon;
    private TextView titleView;
    protected DefaultAdapterManager adapter;
    private LifeCycleListener presenter;

    public BaseListPage(BaseFragment baseFragment) {
        super(baseFragment);
        // readArguments runs inside this super constructor, before a subclass's own field
        // initializers, so any subclass field it assigns must carry no initializer or it would be
        // reset right afterwards.
        readArguments(baseFragment.getContext(), arguments);
    }

    @Override
    public void onCreateView(Context context) {
        super.onCreateView(context);
        listView = findViewById(R.id.arv_category_list);
        backIcon = findViewById(R.id.iv_category_back);
        titleWrapper = findViewById(R.id.vg_category_title_wrapper);
        titleView = findViewById(R.id.tv_category_title);

        listView.setViewStateView(LayoutInflater.from(getSourceContext()).inflate(R.layout.feed_list_loading_view, null), IViewState.VIEW_STATE.LOADING);
        // The adapter is created before the presenter so setAdapterManager can hand it over at
        // once, and createPresenter may already use listView, which is bound above.
        adapter = createAdapter();
        presenter = createPresenter();
        presenter.setAdapterManager(adapter);
        listView.setAdapter(adapter.getAdapter());
        listView.setRefreshAndLoadMoreListener(new RefreshListener() {
            @Override
            public void onRefresh() {
                presenter.refresh();
            }

            @Override
            public void onLoadMore() {
                presenter.loadNextPage();
            }

            @Override
            public void onRetryLoadMore() {
                // A failed page load is retried by asking the presenter for the next page again.
                presenter.loadNextPage();
            }
        });
        // Puts the list into its loading state before the first refresh is issued below.
        listView.setLoading();
        listView.setViewStateView(LayoutInflater.from(getContext()).inflate(R.layout.feed_list_loading_view, null), IViewState.VIEW_STATE.LOADING);
        presenter.refresh();
        backIcon.setOnClickListener(this::onBackClick);
        titleWrapper.setOnClickListener(this::onTitleWrapperClick);
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    // Tapping the title bar scrolls the list back to the top
    private void onTitleWrapperClick(View view) {
        listView.scrollToPositionSmooth(0);
    }

    protected abstract LifeCycleListener createPresenter();

    protected abstract void readArguments(Context context, Bundle arguments);

    protected abstract DefaultAdapterManager createAdapter();

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Reads the bound TextView directly, so unlike setTitle this needs onCreateView to have run
     * first.
     */
    public String getTitle(){
        return titleView.getText().toString();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_list;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
