/*
 * Shows the intro tab as a list of cards: author info, user recommendations, a header, titles and
 * recommended videos. RecommendLoader loads the list into a card adapter manager. onCreateView
 * wires the refresh and load-more callbacks to the loader, and it starts the first load only in
 * follow mode or when temporary arguments are present. Scroll state and resume or pause update
 * shared AutoNextState flags and announce changes with a PlaceholderEvent. onPageRefreshed either
 * reloads the list or swaps the author card, and unfollow results update a recommendation held at
 * position 1.
 */
package com.weibo.planetvideo.video.detail2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;
import com.sina.weibo.utils.AppLog;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.base.RecyclerPage;
import com.weibo.planetvideo.feed.model.feedrecommend.UserInfo;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.framework.abtest.ABModeHolder;
import com.weibo.planetvideo.framework.base.BaseFragment;
import com.weibo.planetvideo.framework.event.MainThreadBus;
import com.weibo.planetvideo.framework.widget.RefreshListener;
import com.weibo.planetvideo.framework.widget.pulltorefresh.PullToRefreshRecyclerView;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.AdapterManager;
import com.weibo.planetvideo.framework.widget.pulltorefresh.impl.IViewState;
import com.weibo.planetvideo.interaction.event.FollowResultEvent;
import com.weibo.planetvideo.singleton.cardlist.CardListAdapterManager;
import com.weibo.planetvideo.video.adapter.MultiUserRecommendAdapter;
import com.weibo.planetvideo.video.adapter.RecommendVideoAdapter;
import com.weibo.planetvideo.video.adapter.TitleAdapter;
import com.weibo.planetvideo.video.adapter.UserInfoAdapter;
import com.weibo.planetvideo.video.adapter.VideoHeaderAdapter;
import com.weibo.planetvideo.video.event.PlaceholderEvent;
import com.weibo.planetvideo.video.model.AutoNextState;
import com.weibo.planetvideo.video.model.FollowResultData;
import com.weibo.planetvideo.video.playback.PlaybackState;
import com.weibo.planetvideo.video.playlist.RecommendLoader;

import java.util.ArrayList;
import java.util.List;

public class VideoIntroPage extends RecyclerPage {
    private PullToRefreshRecyclerView recyclerView;
    /**
     * Every refresh and load-more path goes through this loader, which fills listAdapter and
     * updates recyclerView.
     */
    private RecommendLoader presenter;
    private CardListAdapterManager listAdapter;

    public VideoIntroPage(BaseFragment baseFragment) {
        super(baseFragment);
    }

    @Override
    public void onCreateView(Context context) {
        super.onCreateView(context);
        recyclerView = (PullToRefreshRecyclerView) findViewById(R.id.comment_listview);

        recyclerView.setRefreshAndLoadMoreListener(new RefreshListener() {

            @Override
            public void onRefresh() {
                presenter.refresh();
            }

            @Override
            public void onLoadMore() {
                // A load-more and a retry after a failed load-more both call loadMore.
                presenter.loadMore();
            }

            @Override
            public void onRetryLoadMore() {
                presenter.loadMore();
            }
        });

        // Items are rendered by these five delegates. The manager is passed to the loader, which
        // fills it.
        listAdapter = new CardListAdapterManager(this) {
            @Override
            protected void init() {
                addDelegate(new UserInfoAdapter());
                addDelegate(new MultiUserRecommendAdapter());
                addDelegate(new VideoHeaderAdapter());
                addDelegate(new TitleAdapter());
                addDelegate(new RecommendVideoAdapter());
            }
        };
        // Created after the list and adapter exist, because its constructor takes both. The
        // refresh callbacks read presenter only when they fire.
        presenter = new RecommendLoader(recyclerView, listAdapter, arguments, this);

        // Registers the loading view and shows it before any data arrives.
        recyclerView.setViewStateView(LayoutInflater.from(getContext()).inflate(R.layout.feed_list_loading_view, null), IViewState.VIEW_STATE.LOADING);
        recyclerView.setAdapter(listAdapter.getAdapter());
        recyclerView.setLoading();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // At rest, the on-top flag copies isLoadMoreEnabled(), and a drag forces it to
                // false. Both cases post PlaceholderEvent, while the settling state changes
                // nothing.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    AutoNextState.getInstance().isVideoIntroOnTop = VideoIntroPage.this.recyclerView.isLoadMoreEnabled();
                    MainThreadBus.getInstance().post(new PlaceholderEvent());
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    AutoNextState.getInstance().isVideoIntroOnTop = false;
                    MainThreadBus.getInstance().post(new PlaceholderEvent());
                }
            }
        });

        // Follow mode loads at once. Otherwise a load starts only when temporary arguments exist:
        // they are merged into arguments, overwriting equal keys, removed so they apply once, and
        // then a refresh runs.
        if (ABModeHolder.isFollowMode()) {
            presenter.refresh();
        } else if (arguments.containsKey("key_temp_arguments")) {
            arguments.putAll(arguments.getBundle("key_temp_arguments"));
            arguments.remove("key_temp_arguments");
            presenter.refresh();
        }
        // Users cannot pull to refresh, so refreshes come from code such as onPageRefreshed.
        recyclerView.setRefreshEnable(false);
        // getLastStatisticsInfo().getInfo() must be non-null here, or toString throws.
        AppLog.d("lastInfo1", getLastStatisticsInfo().getInfo().toString());
    }

    @Override
    protected int getContentView() {
        return R.layout.video_detail_intro_layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The playback state is resumed and paused together with the page. Only resume posts
        // PlaceholderEvent so subscribers can re-read isShowVideoIntro.
        PlaybackState.from(recyclerView.getRecyclerView()).resume();
        AutoNextState.getInstance().isShowVideoIntro = true;
        MainThreadBus.getInstance().post(new PlaceholderEvent());
    }

    @Override
    public void onPause() {
        super.onPause();
        PlaybackState.pause(recyclerView.getRecyclerView());
        AutoNextState.getInstance().isShowVideoIntro = false;
    }

    @Override
    public String getUICode() {
        return "30000479";
    }

    @Override
    public void onPageRefreshed(Bundle newArguments) {
        super.onPageRefreshed(newArguments);
        // The loader gets the new arguments before either branch, so the refresh below uses them.
        presenter.updateArguments(newArguments);

        // With refresh_command 2 there is no reload, only an author-card swap: every UserInfo item
        // is removed and the new video's author goes back at the top, where RecommendLoader puts it,
        // and only if an author card existed. In that case newArguments must carry video_info.
        if (newArguments.getInt("refresh_command", 0) != 2) {
            recyclerView.setLoading();
            presenter.refresh();
        } else {
            ArrayList list = listAdapter.getAdapter().getItemsOfType(UserInfo.class);
            if (list != null && list.size() > 0) {
                for (Object info : list) {
                    listAdapter.getEditor().remove((UserInfo) info);
                }
                // The author is inserted at index 0, and notifyDataSetChanged redraws the whole
                // list.
                listAdapter.getEditor().insert(((VideoInfo) newArguments.getSerializable("video_info")).getAuthor(), 0).notifyDataSetChanged();
            }
        }
    }

    public void updateVideoInfo(VideoInfo videoInfo) {
        // Hands the info to the loader without starting a refresh.
        presenter.setVideoInfo(videoInfo);
    }

    @Override
    protected RecyclerView getRecyclerView() {
        return recyclerView.getRecyclerView();
    }

    @Subscribe
    public void onFollowWithRecommend(FollowResultEvent event) {
        // Only unfollow events that carry a result change the list. Follow events are ignored.
        if (event == null || event.result == null)
            return;
        if (event.action != FollowResultEvent.ACTION_UNFOLLOW)
            return;
        AdapterManager.Editor editor = listAdapter.getEditor();
        List data = editor.getItems();
        // Position 1 holds the recommendation card below the author. For example, [author, video]
        // becomes [author, result, video], and an existing FollowResultData at 1 is removed first.
        // The insert happens only when data.size() is above 1 at that check.
        if (event.result.data != null && !event.result.data.isEmpty()) {
            Object currentRecommend = data.size() > 1 ? data.get(1) : null;
            if (currentRecommend != null && currentRecommend instanceof FollowResultData) {
                editor.removeAt(1);
                editor.notifyItemRemoved(1);
            }
            if (data.size() > 1) {
                editor.insert(event.result, 1);
                editor.notifyItemInserted(1);
            }
        } else {
            // An empty result only removes an existing recommendation at position 1 and inserts
            // nothing.
            Object currentRecommend = data.size() > 1 ? data.get(1) : null;
            if (currentRecommend != null && currentRecommend instanceof FollowResultData) {
                editor.removeAt(1);
                editor.notifyItemRemoved(1);
            }
        }
    }
}
