/*
 * Shows a paged list of recommended users. A select-all box follows or unfollows the whole list in
 * one request, and a Next button leads to the home page's recommendation tab. onCreateView sets up
 * the views, the list adapter and a RecommendUserPresenter in initViews, then shows loading with
 * pull-to-refresh off and starts the first refresh. Load-more and retry both ask the loader for
 * the next page. A change of the select-all box collects the uids whose state must change and
 * sends them through ApiRequests.updateFollow, and FollowCallback then sets every listed user's
 * state locally.
 */
package com.weibo.planetvideo.account.login;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.account.presenter.RecommendUserPresenter;
import com.weibo.planetvideo.account.util.AccountUtils;
import com.weibo.planetvideo.account.view.TwoLineHeaderView;
import com.weibo.planetvideo.api.ApiRequests;
import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.feed.adapter2.UserListAdapter;
import com.weibo.planetvideo.feed.model.feedrecommend.UserInfo;
import com.weibo.planetvideo.framework.abtest.ABModeHolder;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.base.BaseFragment;
import com.weibo.planetvideo.framework.common.network.target.MTarget;
import com.weibo.planetvideo.framework.route.Router;
import com.weibo.planetvideo.framework.utils.AppHelper;
import com.weibo.planetvideo.framework.utils.NetUtils;
import com.weibo.planetvideo.framework.utils.ToastUtils;
import com.weibo.planetvideo.framework.widget.RefreshListener;
import com.weibo.planetvideo.framework.widget.pulltorefresh.PullToRefreshRecyclerView;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.AdapterManager;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.DefaultAdapterManager;
import com.weibo.planetvideo.framework.widget.pulltorefresh.impl.IViewState;
import com.weibo.planetvideo.singleton.cardlist.CardListAdapterManager;
import com.weibo.planetvideo.video.model.FollowResultData;

import java.util.List;

/**
 * 推荐用户列表
 */
public class RecommendUsersPresenter extends AbsPage implements View.OnClickListener {
    DefaultAdapterManager listAdapter;
    /**
     * While either flag is true, onSelectAllChanged ignores select-all changes and leaves the box
     * toggled without sending a request.
     */
    boolean hasPendingRequest;
    boolean isFollowAction;
    private RecommendUserPresenter dataLoader;
    private CheckBox selectAllBox;
    private PullToRefreshRecyclerView refreshView;
    private Button nextButton;
    private TwoLineHeaderView headerView;

    public RecommendUsersPresenter(BaseFragment baseFragment) {
        super(baseFragment);
    }

    @Override
    public void onCreateView(Context context) {
        super.onCreateView(context);
        initViews();
        // Pull-to-refresh is switched off and the loading view shown before the first refresh,
        // which relies on dataLoader having been created in initViews.
        refreshView.setRefreshEnable(false);
        refreshView.setLoading();
        dataLoader.refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initViews() {
        headerView = (TwoLineHeaderView) findViewById(R.id.headerView);
        // The select-all box belongs to the header view, so the header has to be found first.
        selectAllBox = headerView.getChbAll();
        refreshView = (PullToRefreshRecyclerView) findViewById(R.id.recycleView);
        nextButton = (Button) findViewById(R.id.btnNext);
        nextButton.setOnClickListener(view -> onNextClicked(view));
        refreshView = (PullToRefreshRecyclerView) findViewById(R.id.recycleView);
        refreshView.setViewStateView(LayoutInflater.from(getSourceContext()).inflate(R.layout.feed_list_loading_view, null), IViewState.VIEW_STATE.LOADING);
        refreshView.setRefreshAndLoadMoreListener(new RefreshListener() {
            @Override
            public void onRefresh() {
                dataLoader.refresh();
            }

            @Override
            public void onLoadMore() {
                dataLoader.loadNextPage();
            }

            @Override
            public void onRetryLoadMore() {
                dataLoader.loadNextPage();
            }
        });
        // The card-list manager registers one delegate: a feed UserListAdapter for the channel
        // read from this page's arguments, where RecommendUsersFragment puts commend_user_list.
        listAdapter = new CardListAdapterManager(this) {
            @Override
            protected void init() {
                String channel = RecommendUsersPresenter.this.arguments.getString("channel");
                addDelegate(new UserListAdapter(channel));
            }
        };
        // The loader gets the same arguments and then this adapter manager, and the refresh view
        // shows that manager's adapter.
        dataLoader = new RecommendUserPresenter(this, this, arguments);
        dataLoader.setAdapterManager(listAdapter);
        refreshView.setAdapter(listAdapter.getAdapter());
        if (refreshView.getDefaultViewState() != null){
            refreshView.getDefaultViewState().setScene(getSceneCode());
        }
        // An optional padding_top key sets the list's top padding, and getInt gives 0 when the key
        // is absent.
        if (arguments != null) {
            int paddingTop = arguments.getInt("padding_top");
            refreshView.setPadding(0, paddingTop, 0, 0);
        }
        selectAllBox.setOnCheckedChangeListener((buttonView, isChecked) -> onSelectAllChanged(buttonView, isChecked));
    }

    private int getSceneCode() {
        return 0;
    }

    /**
     * Every change of the box, whether made by the user or not, follows or unfollows the listed
     * users unless one of the flags blocks it.
     */
    private void onSelectAllChanged(CompoundButton button, boolean isChecked) {
        if (hasPendingRequest) {
            return;
        }
        if (isFollowAction) {
            return;
        }
        followUsers(isChecked);
    }

    /**
     * This method sends no follow request. In follow mode it first runs onBackPressed; either way
     * it then calls AccountUtils.handleLoginTarget and routes to the recommendation tab of the
     * home page.
     */
    public void followAll() {
        if (ABModeHolder.isFollowMode()){
            onBackPressed();
        }
        AccountUtils.handleLoginTarget(this);
        Router.getInstance().build(Uri.parse("wbplanet://mainpage/home?tab=recom")).navigate(this);
    }




    private void onNextClicked(View view) {
        // When offline, only the no-signal toast is shown and no navigation happens.
        if (!NetUtils.isConnected(AppHelper.getAppContext())) {
            ToastUtils.showShort(BaseApp.getApp().getString(R.string.NoSignalException));
            return;
        }
        followAll();
    }

    private void followUsers(boolean isChecked) {
        // When there is nothing to change, as when the box is checked while every user is already
        // followed, no request is sent and the box stays toggled.
        String ids = collectUids(isChecked);
        if (TextUtils.isEmpty(ids)) {
            return;
        }
        // FollowCallback keeps isChecked, so the success path sets every item to that same state.
        ApiRequests.updateFollow(this, "" + ids, isChecked, new FollowCallback(isChecked));
    }

    /**
     * Collects the comma-separated uids whose follow state differs from the requested one.
     */
    String collectUids(boolean state) {
        // A comma separates each chosen uid from the one chosen before it. For example,
        // [u1 unfollowed, u2 followed, u3 unfollowed] with state true gives "u1,u3".
        List<UserInfo> userInfos = listAdapter.getEditor().getItems();
        int index = 0;
        StringBuilder builder = new StringBuilder();
        for (UserInfo info : userInfos) {
            index++;
            // Checking the box picks users not yet followed, and unchecking picks those already
            // followed. Users already in the target state are skipped.
            if (state && !info.isFollowing()) {
                if (builder.length() > 0) {
                    builder.append(",");
                }
                builder.append(info.getUid());
            } else if (!state && info.isFollowing()) {
                if (builder.length() > 0) {
                    builder.append(",");
                }
                builder.append(info.getUid());
            }
        }
        return builder.toString();
    }

    /**
     * selectAll and refresh
     */
    private void updateFollowState(boolean isChecked) {
        AdapterManager.Editor editor = listAdapter.getEditor();
        List<UserInfo> items = editor.getItems();
        // Sets every item to the same state, including users the request did not list, then
        // redraws the whole list once.
        for (UserInfo info : items) {
            if (isChecked) {
                info.setFollowing(true);
            } else {
                info.setFollowing(false);
            }
        }
        editor.notifyDataSetChanged();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                onBackPressed();
                break;
        }
    }

    public PullToRefreshRecyclerView getRefreshView() {
        return refreshView;
    }

    public TwoLineHeaderView getHeaderView() {
        return headerView;
    }

    public void showContent() {
        headerView.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getContentView() {
        return R.layout.recommend_users_list_layout;
    }


    /**
     * A non-static inner class, so it holds the page itself while the request runs and calls
     * updateFollowState on it directly.
     */
    private class FollowCallback extends MTarget<FollowResultData> {
        boolean isFollow;

        public FollowCallback(boolean isChecked) {
            isFollow = isChecked;
        }

        public void handleResult(FollowResultData result) {
            // Runs the base success handling, shows the follow or unfollow toast, then applies the
            // new state locally without reloading.
            super.onRequestSuccess(result);
            if (isFollow) {
                ToastUtils.showShort("关注成功");
            } else {
                ToastUtils.showShort("取消关注");
            }
            updateFollowState(isFollow);
        }

        @Override
        public void onFailure(Exception e) {
            super.onFailure(e);
            ToastUtils.showShort("关注失败");
        }

        @Override
        public void onRequestSuccess(FollowResultData data) {
            // A payload of another type throws ClassCastException before this method runs.
            handleResult(data);
        }
    }
}
