/*
 * Shows the user's drafts and publish items in a pull-to-refresh list that a presenter fills page
 * by page. Title, draft and publish-item delegates share one adapter manager, which the presenter
 * also gets so it can push rows through the same adapter. While the page is resumed it listens to
 * DraftManager: progress callbacks are posted onto the root view's thread and handed to the
 * presenter with the job's draft. A DraftsChangedEvent received through the @Subscribe handler
 * reloads the list.
 */
package com.weibo.planetvideo.composer.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.squareup.otto.Subscribe;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.composer.adapter2.DraftAdapter;
import com.weibo.planetvideo.composer.adapter2.PublishItemAdapter;
import com.weibo.planetvideo.composer.adapter2.TitleAdapter;
import com.weibo.planetvideo.composer.loader.PublishListPresenter;
import com.weibo.planetvideo.composer.send.job.DraftManager;
import com.weibo.planetvideo.composer.send.job.SendJob;
import com.weibo.planetvideo.composer.send.a.b.DraftsChangedEvent;
import com.weibo.planetvideo.composer.send.a.a.ProgressListener;
import com.weibo.planetvideo.framework.base.BaseFragment;
import com.weibo.planetvideo.framework.widget.RefreshListener;
import com.weibo.planetvideo.framework.widget.pulltorefresh.PullToRefreshRecyclerView;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.DefaultAdapterManager;
import com.weibo.planetvideo.framework.widget.pulltorefresh.impl.IViewState;

public class PublishManageFragment extends AbsPage implements ProgressListener {

    private PullToRefreshRecyclerView listView;
    private PublishListPresenter presenter;

    public PublishManageFragment(BaseFragment fragment) {
        super(fragment);
    }

    @Override
    public void onCreateView(Context context) {
        super.onCreateView(context);
        findViewById(R.id.imgBack).setOnClickListener(this::onBackClick);
        initList();
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void initList() {
        listView = (PullToRefreshRecyclerView) findViewById(R.id.list_view);

        listView.setViewStateView(LayoutInflater.from(getSourceContext())
                .inflate(R.layout.feed_list_loading_view, null), IViewState.VIEW_STATE.LOADING);
        // Load-more and its retry both fetch the next page; presenter is assigned later in this
        // method, before the first load starts.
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
                presenter.loadNextPage();
            }
        });


        // Each delegate renders one kind of row; all three are registered before the adapter is
        // attached to the list.
        DefaultAdapterManager adapterManager = new DefaultAdapterManager(this);
        adapterManager.addDelegate(new TitleAdapter());
        adapterManager.addDelegate(new DraftAdapter());
        adapterManager.addDelegate(new PublishItemAdapter());
        listView.setAdapter(adapterManager.getAdapter());

        if (listView.getDefaultViewState() != null) {
            listView.getDefaultViewState().setScene(11);
        }

        // The presenter shares the list view and the adapter manager, so it controls the view
        // states and the rows.
        presenter = new PublishListPresenter(listView, this);
        presenter.setAdapterManager(adapterManager);

        // The loading view set above is shown until the first refresh fills the list.
        listView.setLoading();
        presenter.refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only between resume and pause, so progress sent while the page is hidden is
        // not delivered here.
        DraftManager.getInstance().addListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        DraftManager.getInstance().removeListener(this);
    }

    @Subscribe
    public void handleQueueChanged(DraftsChangedEvent event) {
        presenter.refresh();
    }

    /**
     * Speed updates are ignored; only progress changes the list.
     */
    @Override
    public void onSpeed(SendJob job, float percent, long speed) {

    }

    @Override
    public void onProgress(final SendJob job, float per) {
        // Posting to the root view runs the presenter update on the view's UI thread; the
        // percentage is not passed on, only the job's draft.
        getRoot().post(new Runnable() {
            @Override
            public void run() {
                presenter.onDraftProgress(job.getDraft());
            }
        });
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_composer_publish_manage;
    }

    @Override
    public String getUICode() {
        return "30000507";
    }

}
