package com.weibo.planetvideo.message.page;

import android.content.Context;
import android.view.LayoutInflater;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.base.NoAnimationPage;
import com.weibo.planetvideo.framework.base.BaseFragment;
import com.weibo.planetvideo.framework.utils.KeyboardUtils;
import com.weibo.planetvideo.framework.widget.RefreshListener;
import com.weibo.planetvideo.framework.widget.pulltorefresh.PullToRefreshRecyclerView;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.DefaultAdapterManager;
import com.weibo.planetvideo.framework.widget.pulltorefresh.impl.IViewState;
import com.weibo.planetvideo.message.callback.MessageCountListener;
import com.weibo.planetvideo.message.manager.MessageAdapter;
import com.weibo.planetvideo.message.presenter.CommentMessagePresenter;

/**
 * Comment message tab. It is also a MessageCountListener, and the count it receives becomes the
 * comment type sent with requests.
 */
public class MessageTabFragment extends NoAnimationPage implements MessageCountListener {
    private PullToRefreshRecyclerView listView;
    private CommentMessagePresenter presenter;

    public MessageTabFragment(BaseFragment baseFragment) {
        super(baseFragment);
    }

    @Override
    public void refresh() {
        listView.startRefreshing();
    }

    @Override
    public void onCreateView(Context context) {
        super.onCreateView(context);
        // Creates listView and presenter, which the next two lines need.
        initList();
        listView.setLoading();
        // onPause resets the cursor and requests the first page.
        presenter.onPause();
    }

    @Override
    protected int getCustomTopPadding() {
        return KeyboardUtils.dipToPx(getContext(), 10);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    private void initList() {
        listView = (PullToRefreshRecyclerView) findViewById(R.id.list_view);
        listView.setViewStateView(LayoutInflater.from(getSourceContext()).inflate(R.layout
                .feed_list_loading_view, null), IViewState.VIEW_STATE.LOADING);

        listView.setRefreshAndLoadMoreListener(new RefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads from the first page and clears the list.
                presenter.onPause();
            }

            @Override
            public void onLoadMore() {
                // Appends the next page using the cursor from the last response.
                presenter.onResume();
            }

            @Override
            public void onRetryLoadMore() {
                presenter.onResume();
            }
        });
        DefaultAdapterManager adapterManager = new MessageAdapter(this);

        presenter = new CommentMessagePresenter(listView, this);
        // The presenter renders into this manager, so binding must come before the first request.
        presenter.bindListener(adapterManager);
        listView.setAdapter(adapterManager.getAdapter());
        if (listView.getDefaultViewState() != null) {
            listView.getDefaultViewState().setScene(15);
        }
    }

    @Override
    public void onCountChanged(int count) {
        // Set before refreshing so the reload asks for the new type. Until this is called the type
        // is 0.
        presenter.setCommentType(count);
        listView.startRefreshing();
    }

    @Override
    protected int getContentView() {
        return R.layout.layout_message_tab_page;
    }

    @Override
    public String getUICode() {
        return "30000476";
    }
}
