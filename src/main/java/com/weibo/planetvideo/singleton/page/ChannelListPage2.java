/*
 * Shows a list whose card types depend on which of three UserProfileFragment channel constants the
 * "channel" argument matches, with loading through a FeedPresenter. setupList wires refresh and
 * paging, registers the delegates for the channel, adds top padding for two of the channels and
 * sets a scene number on the widget's default state view. The first onResume starts the initial
 * load. A SortEvent from the event bus writes the chosen sort type into the arguments bundle that
 * was handed to the presenter, then asks the presenter to load again.
 */
package com.weibo.planetvideo.singleton.page;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.squareup.otto.Subscribe;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.base.ImmediatePage;
import com.weibo.planetvideo.feed.adapter2.AlbumRecommendAdapter;
import com.weibo.planetvideo.feed.adapter2.ProfileVideoAdapter;
import com.weibo.planetvideo.framework.base.BaseFragment;
import com.weibo.planetvideo.framework.utils.KeyboardUtils;
import com.weibo.planetvideo.framework.widget.RefreshListener;
import com.weibo.planetvideo.framework.widget.pulltorefresh.PullToRefreshRecyclerView;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.NoContentDelegate;
import com.weibo.planetvideo.framework.widget.pulltorefresh.impl.IViewState;
import com.weibo.planetvideo.interaction.adapter.CommentHeaderAdapter;
import com.weibo.planetvideo.interaction.event.SortEvent;
import com.weibo.planetvideo.singleton.cardlist.CardListAdapterManager;
import com.weibo.planetvideo.singleton.presenter.FeedPresenter;

public class ChannelListPage2 extends ImmediatePage implements View.OnClickListener {

    /**
     * Cleared after the first onResume, so the loading view and the initial refresh happen only
     * once per page instance.
     */
    private boolean firstLoad = true;

    private PullToRefreshRecyclerView pullListView;
    private FeedPresenter listController;

    public ChannelListPage2(BaseFragment fragment) {
        super(fragment);
    }

    @Override
    public void onCreateView(Context context) {
        super.onCreateView(context);
        setupList();
    }

    @Override
    protected int getContentView() {
        return R.layout.list_page_layout;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (firstLoad) {
            pullListView.setLoading();
            listController.refresh();
            firstLoad = false;
        }
    }

    private void setupList() {
        pullListView = (PullToRefreshRecyclerView) findViewById(R.id.list_view);
        pullListView.setViewStateView(LayoutInflater.from(getContext()).inflate(R.layout.feed_list_loading_view, null), IViewState.VIEW_STATE.LOADING);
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

        CardListAdapterManager adapterManager = new CardListAdapterManager(this) {
            @Override
            protected void init() {
                // The own-video channel also gets a header row and a NoContentDelegate. The
                // liked-video channel gets only video rows, and the album channel gets only album
                // rows. A channel that matches none of the three constants registers no delegates
                // here.
                String channel = ChannelListPage2.this.arguments.getString("channel");
                if (channel.equals(UserProfileFragment.VIDEO_LIST_CHANNEL)) {
                    addDelegate(new CommentHeaderAdapter(true));
                    addDelegate(new ProfileVideoAdapter());
                    addDelegate(new NoContentDelegate());
                } else if (channel.equals(UserProfileFragment.LIKE_VIDEO_LIST_CHANNEL)) {
                    addDelegate(new ProfileVideoAdapter());
                } else if (channel.equals(UserProfileFragment.ALBUM_LIST_CHANNEL)) {
                    addDelegate(new AlbumRecommendAdapter());
                }
            }

        };
        // The title callback goes to onLoadedTitle, which ignores it, so a loaded title has no
        // visible effect on this page.
        listController = new FeedPresenter(pullListView, this, arguments, s -> onLoadedTitle(s));
        listController.setAdapterManager(adapterManager);
        pullListView.setAdapter(adapterManager.getAdapter());
        if (arguments != null) {
            if (TextUtils.equals(arguments.getString("channel"), UserProfileFragment.LIKE_VIDEO_LIST_CHANNEL) ||
                    TextUtils.equals(arguments.getString("channel"), UserProfileFragment.VIDEO_LIST_CHANNEL)) {
                // Gives the liked-video and own-video lists a 12dp top gap; with clipToPadding
                // off, rows scroll through that gap instead of being cut off at its edge.
                pullListView.getRecyclerView().setPadding(0, KeyboardUtils.dpToPx(12f), 0, 0);
                pullListView.getRecyclerView().setClipToPadding(false);
            }
        }

        if (arguments != null) {
            String channel = arguments.getString("channel");
            // Maps the channel to a scene number for the default state view: own videos give 4,
            // liked videos 3 and albums 2, and any other channel falls back to 4. For example, the
            // liked-video channel sets scene 3.
            int scene;
            if (TextUtils.equals(channel, UserProfileFragment.VIDEO_LIST_CHANNEL)) {
                scene = 4;
            } else if (TextUtils.equals(channel, UserProfileFragment.LIKE_VIDEO_LIST_CHANNEL)) {
                scene = 3;
            } else if (TextUtils.equals(channel, UserProfileFragment.ALBUM_LIST_CHANNEL)) {
                scene = 2;
            } else {
                scene = 4;
            }
            // The widget may have no default state view, so the scene is set only when one exists.
            if (pullListView.getDefaultViewState() != null) {
                pullListView.getDefaultViewState().setScene(scene);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.imgBack) {
            onBackPressed();
        }
    }

    /**
     * Receives titles from the FeedPresenter callback and discards them.
     */
    private static void onLoadedTitle(String title) {
    }

    /**
     * Runs when the event bus delivers a SortEvent. It stores the event type under
     * "switch_btn_type" in the arguments bundle shared with the presenter, then asks the presenter
     * to load with that value.
     */
    @Subscribe
    public void onSwitchTab(SortEvent event) {
        arguments.putInt("switch_btn_type", event.getType());
        listController.loadMore();

    }

}
