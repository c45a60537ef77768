/*
 * Shows a two-column grid of interest categories, lets the user pick at least three, and passes
 * the chosen ids to the recommended-users page. onCreateView builds the views, the adapter and the
 * account.presenter loader that is given that adapter; the first onResume starts the load. Each
 * item click updates selectedIds and the Next button, and Next joins the ids into a comma list.
 * showLoadingState, showContentState and showEmptyState switch between the loading view, the grid
 * with its header and button, and the error view.
 */
package com.weibo.planetvideo.account.login;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.weibo.utils.AppLog;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.account.suggest.UserListAdapter;
import com.weibo.planetvideo.account.models.InterestsCategory;
import com.weibo.planetvideo.account.view.TwoLineHeaderView;
import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.feed.view.LoadingViewWrapper;
import com.weibo.planetvideo.account.fragment.RecommendUsersFragment;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.base.BaseFragment;
import com.weibo.planetvideo.framework.utils.AppHelper;
import com.weibo.planetvideo.framework.utils.KeyboardUtils;
import com.weibo.planetvideo.framework.utils.NetUtils;
import com.weibo.planetvideo.framework.utils.ToastUtils;
import com.weibo.planetvideo.framework.widget.pulltorefresh.DefaultViewState;
import com.weibo.planetvideo.framework.widget.pulltorefresh.ItemClickListener;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.DefaultAdapterManager;
import com.weibo.planetvideo.framework.widget.pulltorefresh.impl.IViewState;
import com.weibo.planetvideo.utils.channel.PageNavigator;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择兴趣
 */
public class InterestsCategoryPresenter extends AbsPage implements ItemClickListener {
    DefaultAdapterManager categoryAdapter;
    GridLayoutManager layoutManager;
    /**
     * Shares its simple name with this class but comes from the account.presenter package, hence
     * the qualified name. It is given categoryAdapter and started with refresh.
     */
    com.weibo.planetvideo.account.presenter.InterestsCategoryPresenter dataLoader;
    private DefaultViewState viewState;
    private RecyclerView recyclerView;
    private LoadingViewWrapper loadingWrapper;
    private TwoLineHeaderView headerView;
    private Button nextButton;

    /**
     * Makes the first onResume the only one that starts a load, so later resumes keep the list and
     * the selections.
     */
    private boolean firstLoad = true;
    /**
     * Ids in click order. The size of this list alone decides whether Next is enabled.
     */
    private List<Long> selectedIds = new ArrayList<Long>();

    public InterestsCategoryPresenter(BaseFragment fragment) {
        super(fragment);
    }

    @Override
    public void onCreateView(Context context) {
        super.onCreateView(context);
        // initViews must run first because recyclerView and nextButton are set there. The loader
        // is created last, so setAdapterManager receives a built adapter.
        initViews();
        categoryAdapter = new UserListAdapter(this, this);
        layoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        // Adds 6dp on every side of each item, so two neighbouring items sit 12dp apart and the
        // grid edges get 6dp.
        recyclerView.addItemDecoration(new GridSpacingDecoration(KeyboardUtils.dpToPx(6.0f)));
        recyclerView.setAdapter(categoryAdapter.getAdapter());
        dataLoader = new com.weibo.planetvideo.account.presenter.InterestsCategoryPresenter(this, this);
        dataLoader.setAdapterManager(categoryAdapter);
    }

    @Override
    public void onItemClick(int position) {
        InterestsCategory category = (InterestsCategory) categoryAdapter.getEditor().get(position);
        AppLog.debug("TAG", "id:" + category.id);
        // An id is removed only when it is already listed and the category's isChecked is false.
        // Every other click appends the id.
        if (selectedIds.contains(category.id) && !category.isChecked) {
            selectedIds.remove(category.id);
        } else {
            selectedIds.add(category.id);
        }
        // Three is the minimum. After picks 4, 9 and 12 the button shows the next-step text and is
        // enabled; falling back to two disables it and shows the at-least-three hint.
        if (selectedIds.size() >= 3) {
            nextButton.setText("下一步");
            nextButton.setEnabled(true);
        } else {
            nextButton.setText("至少选择3个");
            nextButton.setEnabled(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (firstLoad) {
            dataLoader.refresh();
            firstLoad = false;
        }
    }

    private void onNextClicked(View view) {
        if (!NetUtils.isConnected(AppHelper.getAppContext())) {
            ToastUtils.showShort(BaseApp.getApp().getString(R.string.NoSignalException));
            return;
        }
        // A comma follows an id only while index is below the size, so there is no trailing comma.
        // For example, [4, 9, 12] gives "4,9,12", and an empty list gives an empty string.
        StringBuilder builder = new StringBuilder();
        int index = 0;
        for (long id : selectedIds) {
            index++;
            builder.append(id);
            if (index != selectedIds.size()) {
                builder.append(",");
            }
        }
        // The ids travel in the statistics bundle. RecommendUsersFragment.newInstance adds its
        // channel key to this same bundle before setting it as arguments.
        Bundle bundle = getStatisticsInfoArgs();
        bundle.putString("key_selected_ids", builder.toString());
        PageNavigator.pushFragment(RecommendUsersFragment.newInstance(bundle));
    }


    private void initViews() {
        viewState = (DefaultViewState) findViewById(R.id.loadingViewState);
        loadingWrapper = (LoadingViewWrapper) findViewById(R.id.loadingViewWrapper);
        recyclerView = (RecyclerView) findViewById(R.id.recycleView);
        headerView = (TwoLineHeaderView) findViewById(R.id.headerView);
        nextButton = (Button) findViewById(R.id.btnNext);
        // Stays disabled until onItemClick counts three selections.
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(view -> onNextClicked(view));
    }

    public TwoLineHeaderView getHeaderView() {
        return headerView;
    }

    public Button getNextButton() {
        return nextButton;
    }

    /**
     * A fresh loading view is inflated into viewState on each call. The header and Next button
     * stay hidden until showContentState.
     */
    public void showLoadingState() {
        headerView.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
        viewState.setSelfView(LayoutInflater.from(getSourceContext()).inflate(R.layout.feed_list_loading_view, null), IViewState.VIEW_STATE.LOADING);
        viewState.setVisibility(View.VISIBLE);
        viewState.showLoading();
    }

    public void showContentState() {
        headerView.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
        viewState.showNormal();
        viewState.setVisibility(View.GONE);
    }


    /**
     * Leaves the header and Next button as they are and shows the error view of viewState.
     */
    public void showEmptyState() {
        viewState.setVisibility(View.VISIBLE);
        viewState.showError();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_interests_category;
    }

    @Override
    public String getUICode() {
        return "";
    }

    @Override
    public boolean onBackPressed() {
        // Always reports back presses as handled.
        return true;
    }

    private class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public GridSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.top = spacing;
            outRect.bottom = spacing;
            outRect.left = spacing;
            outRect.right = spacing;
        }
    }
}
