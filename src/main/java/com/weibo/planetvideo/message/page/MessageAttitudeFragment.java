/*
 * Shows a titled, paged list of attitude messages. onCreateView sets up the title bar, then builds
 * the list, its adapter manager and an AttitudeMessagePresenter, and finally shows the loading
 * state and asks the presenter for the first page. Pull-to-refresh goes to the presenter's
 * refresh, while load-more and retry both ask for the next page; the presenter renders results
 * into the adapter manager that the list displays.
 */
package com.weibo.planetvideo.message.page;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.framework.base.BaseFragment;
import com.weibo.planetvideo.framework.utils.KeyboardUtils;
import com.weibo.planetvideo.framework.widget.RefreshListener;
import com.weibo.planetvideo.framework.widget.pulltorefresh.PullToRefreshRecyclerView;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.DefaultAdapterManager;
import com.weibo.planetvideo.framework.widget.pulltorefresh.impl.IViewState;
import com.weibo.planetvideo.message.adapter.MessageVideoAdapter;
import com.weibo.planetvideo.message.presenter.AttitudeMessagePresenter;
import com.weibo.planetvideo.singleton.cardlist.CardListAdapterManager;

public class MessageAttitudeFragment extends AbsPage {
    private PullToRefreshRecyclerView listView;
    private AttitudeMessagePresenter attitudePresenter;

    public MessageAttitudeFragment(BaseFragment baseFragment) {
        super(baseFragment);
    }

    @Override
    public void onCreateView(Context context) {
        super.onCreateView(context);
        initTitleBar();
        // initList is what assigns listView and attitudePresenter, so it has to run before the
        // next two lines use them.
        initList();
        listView.setLoading();
        attitudePresenter.refresh();
    }

    private void initTitleBar() {
        // A missing "title" argument gives null from getString, which the text view shows as empty
        // text.
        String title = arguments.getString("title");
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        findViewById(R.id.back_btn).setOnClickListener(this::onBackClicked);
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    @Override
    protected int getCustomTopPadding() {
        // The top padding is a fixed 10 dp converted to pixels for the current display density.
        return KeyboardUtils.dipToPx(getContext(), 10);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initList() {
        listView = (PullToRefreshRecyclerView) findViewById(R.id.list_view);
        // Custom loading and empty views are inflated without a parent, so they get no layout
        // params from one.
        listView.setViewStateView(LayoutInflater.from(getSourceContext()).inflate(R.layout
                .feed_list_loading_view, null), IViewState.VIEW_STATE.LOADING);
        listView.setViewStateView(LayoutInflater.from(getSourceContext()).inflate(R.layout
                .no_content_layout2, null), IViewState.VIEW_STATE.EMPTY);
        listView.setRefreshAndLoadMoreListener(new RefreshListener() {
            @Override
            public void onRefresh() {
                attitudePresenter.refresh();
            }

            @Override
            public void onLoadMore() {
                attitudePresenter.loadNextPage();
            }

            // A failed load-more is retried with the same next-page request.
            @Override
            public void onRetryLoadMore() {
                attitudePresenter.loadNextPage();
            }
        });

        // Every card in this list is built by the single delegate registered in init.
        DefaultAdapterManager adapterManager = new CardListAdapterManager(this) {
            @Override
            protected void init() {
                addDelegate(new MessageVideoAdapter());
            }
        };

        // Each request hands the adapter manager to its response target, so setAdapterManager
        // follows construction directly and comes before the refresh in onCreateView.
        attitudePresenter = new AttitudeMessagePresenter(listView, this);
        attitudePresenter.setAdapterManager(adapterManager);
        listView.setAdapter(adapterManager.getAdapter());
        // The default view state may be absent, hence the null check before setting its scene.
        if (listView.getDefaultViewState() != null) {
            listView.getDefaultViewState().setScene(9);
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.layout_message_attitude;
    }

    @Override
    public String getUICode() {
        return "";
    }

}
