/*
 * Shows a pull-to-refresh card list whose card types, title, scene code and UI code are chosen
 * from the page arguments, mainly the "channel" string. onCreateView resolves the UI code, sets
 * the title, builds the list through setupList and then starts the first load. Later pulls,
 * load-more and retry-load-more requests go through the same FeedPresenter, which can also replace
 * the title through setTitle. The adapter manager is handed to the presenter and its adapter to
 * the list view, so both work on one set of delegates. Tapping the back image leaves the page.
 */
package com.weibo.planetvideo.singleton.page;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.base.LifeCycleListener;
import com.weibo.planetvideo.feed.adapter2.CommentTitleAdapter;
import com.weibo.planetvideo.feed.adapter2.FollowLargeVideoAdapter;
import com.weibo.planetvideo.feed.adapter2.RankTitleAdapter;
import com.weibo.planetvideo.feed.adapter2.RecommendVideoAdapter;
import com.weibo.planetvideo.feed.adapter2.UserAlbumAdapter;
import com.weibo.planetvideo.feed.adapter2.UserListAdapter;
import com.weibo.planetvideo.feed.adapter2.UserListRecommendAdapter;
import com.weibo.planetvideo.feed.adapter2.VideoInfoAdapter;
import com.weibo.planetvideo.framework.base.BaseFragment;
import com.weibo.planetvideo.framework.widget.RefreshListener;
import com.weibo.planetvideo.framework.widget.pulltorefresh.PullToRefreshRecyclerView;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.DefaultAdapterManager;
import com.weibo.planetvideo.framework.widget.pulltorefresh.impl.IViewState;
import com.weibo.planetvideo.singleton.cardlist.CardListAdapterManager;
import com.weibo.planetvideo.singleton.presenter.FeedPresenter;
import com.weibo.planetvideo.singleton.videoadapter.DailyVideoAdapter;
import com.weibo.planetvideo.utils.channel.ChannelTitle;

public class VideoListPage extends AbsPage implements View.OnClickListener {

    /**
     * listView and listController are assigned only in setupList, so any call on them must come
     * after it.
     */
    private PullToRefreshRecyclerView listView;
    private LifeCycleListener listController;
    /**
     * Stays empty unless resolveUiCode matches one of the three channels it handles; getUICode
     * returns it unchanged.
     */
    String uiCode = "";

    public VideoListPage(BaseFragment fragment) {
        super(fragment);
    }


    @Override
    public void onCreateView(Context context) {
        super.onCreateView(context);
        resolveUiCode();
        findViewById(R.id.imgBack).setOnClickListener(this);
        // A non-empty "title" argument wins; when it is missing or empty, the title comes from
        // ChannelTitle for the same arguments. FeedPresenter may overwrite it later through
        // setTitle.
        String title = arguments.getString("title", "");
        if (!TextUtils.isEmpty(title)) {
            ((TextView) findViewById(R.id.tvTitle)).setText(title);
        }else {
            ((TextView) findViewById(R.id.tvTitle)).setText(ChannelTitle.getChannelTitle(arguments));
        }
        // setupList must run before these two calls because it creates listView and
        // listController; the page then shows the loading view and asks the presenter for the
        // first page.
        setupList();
        listView.setLoading();
        listController.refresh();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setupList() {
        listView = (PullToRefreshRecyclerView) findViewById(R.id.list_view);
        // The inflated view is registered as the list's LOADING state, which setLoading in
        // onCreateView then shows.
        listView.setViewStateView(LayoutInflater.from(getSourceContext()).inflate(R.layout.feed_list_loading_view, null), IViewState.VIEW_STATE.LOADING);
        // Pull-to-refresh reloads from the start, while load-more and its retry both ask the
        // presenter for the next page in the same way.
        listView.setRefreshAndLoadMoreListener(new RefreshListener() {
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
        DefaultAdapterManager adapter = new CardListAdapterManager(this) {
            @Override
            protected void init() {
                // A null channel returns before any delegate is added, and so does a channel that
                // matches no case, which leaves the adapter with no delegates.
                final String channelId = arguments.getString("channel");
                if (channelId == null) {
                    return;
                }
                switch (channelId) {
                    case "history":
                    case "later":
                    case "fav":
                    case "fans":
                    case "follow":
                    case "message": {
                        addDelegate(new CommentTitleAdapter());
                        addDelegate(new FollowLargeVideoAdapter());
                        addDelegate(new UserAlbumAdapter(this, channelId));
                        addDelegate(new UserListRecommendAdapter(this, channelId));
                        addDelegate(new UserListAdapter(channelId));
                        // Starts at the favorite source, so follow, fans and message also get it;
                        // only later and history switch, e.g. "later" ends up with sourceLater.
                        String source = VideoInfoAdapter.sourceFavorite;
                        if (channelId.equals("fav")) {
                            source = VideoInfoAdapter.sourceFavorite;
                        } else if (channelId.equals("later")) {
                            source = VideoInfoAdapter.sourceLater;
                        } else if (channelId.equals("history")) {
                            source = VideoInfoAdapter.sourceHistory;
                        }
                        addDelegate(new RecommendVideoAdapter(source, this));
                        break;
                    }
                    case "black_list":
                        addDelegate(new UserListAdapter(channelId));
                        break;
                    case "recommend_people":
                        addDelegate(new CommentTitleAdapter());
                        addDelegate(new FollowLargeVideoAdapter());
                        // Unlike the group above, these delegates get the fixed key "attention"
                        // instead of the channel id.
                        addDelegate(new UserAlbumAdapter(this, "attention"));
                        addDelegate(new UserListRecommendAdapter(this, "attention"));
                        break;
                    case "daily":
                        addDelegate(new DailyVideoAdapter());
                        addDelegate(new RankTitleAdapter());
                        break;
                }
            }
        };

        // The presenter gets the list view, this page, the arguments and setTitle as a callback,
        // so it drives loading states and can change the title.
        listController = new FeedPresenter(listView, this, arguments, this::setTitle);

        listController.setAdapterManager(adapter);

        listView.setAdapter(adapter.getAdapter());
        // The scene code is applied only when the list has a default view state.
        if (listView.getDefaultViewState()!=null) {
            listView.getDefaultViewState().setScene(getSceneCode());
        }
        if (null != arguments) {
            // Bundle.getInt returns 0 for a missing key, so without "padding_top" the list has no
            // top padding.
            int padding_top = arguments.getInt("padding_top");
            listView.setPadding(0, padding_top, 0, 0);
        }
    }


    /**
     * Callback passed to FeedPresenter; it replaces whatever onCreateView put in the title view.
     */
    private void setTitle(String title) {
        ((TextView) findViewById(R.id.tvTitle)).setText(title);
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.imgBack) {
            onBackPressed();
        }
    }


    // scene code shown by the list's default view state
    private int getSceneCode() {
        // Without arguments the code is 1. With feature "video_detail", only the channels comments
        // and sec_comments give 1, and any other channel falls through to 0. Otherwise a known
        // channel maps to its own code, e.g. "fans" gives 5 and "black_list" gives 16, and an
        // empty or unknown channel gives 0.
        if (arguments == null) {
            return 1;
        }
        String channelId = arguments.getString("channel");
        if (TextUtils.equals(arguments.getString("feature"), "video_detail")) {
            if (TextUtils.equals(channelId, "comments")) {
                return 1;
            } else if (TextUtils.equals(channelId, "sec_comments")) {
                return 1;
            }
        } else {
            if (!TextUtils.isEmpty(channelId)) {
                if (TextUtils.equals("fans", channelId)) {
                    return 5;
                } else if (TextUtils.equals("follow", channelId)) {
                    return 6;
                } else if (TextUtils.equals("message", channelId)) {
                    return 9;
                } else if (TextUtils.equals("fav", channelId)) {
                    return 7;
                } else if (TextUtils.equals("later", channelId)) {
                    return 8;
                } else if (TextUtils.equals("history", channelId)) {
                    return 10;
                } else if (TextUtils.equals("black_list", channelId)) {
                    return 16;
                }
            }
        }
        return 0;
    }

    void resolveUiCode() {
        // Only fav, history and later set a code; a null or any other channel leaves uiCode empty.
        final String channelId = arguments.getString("channel");
        if (channelId == null) {
            return;
        }
        switch (channelId) {
            case "fav":
                uiCode = "30000504";
                break;
            case "history":
                uiCode = "30000502";
                break;
            case "later":
                uiCode = "30000503";
                break;
        }
    }

    @Override
    public String getUICode() {
        return uiCode;
    }

    @Override
    protected int getContentView() {
        return R.layout.singleton_video_list_layout;
    }
}
