/*
 * Shows a feedback conversation list drawn by left and right message binders, with an input bar
 * that opens a comment composer and a delayed auto-refresh. onCreateView builds the list, loads it
 * at once and schedules a further refresh through FeedPresenter.postRefresh. Pull-to-refresh and a
 * FeedbackPostedEvent schedule refreshes again, and onDestroyView stops them. The first time a
 * logged-in user opens the page, a dialog offers to follow a fixed service account, and a
 * shared-preferences flag keeps that dialog from appearing again.
 */
package com.weibo.planetvideo.singleton.page;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.api.ApiRequests;
import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.feed.adapter2.FeedBackLeftBinder;
import com.weibo.planetvideo.feed.adapter2.FeedBackRightBinder;
import com.weibo.planetvideo.feed.model.ComposerCommentData;
import com.weibo.planetvideo.framework.account.AccountUtils;
import com.weibo.planetvideo.framework.base.BaseFragment;
import com.weibo.planetvideo.framework.common.network.target.MTarget;
import com.weibo.planetvideo.framework.umeng.UmengUtils;
import com.weibo.planetvideo.framework.utils.AppHelper;
import com.weibo.planetvideo.framework.utils.DialogUtils;
import com.weibo.planetvideo.framework.utils.KeyboardUtils;
import com.weibo.planetvideo.framework.utils.SharedPreferencesUtils;
import com.weibo.planetvideo.framework.utils.ToastUtils;
import com.weibo.planetvideo.framework.widget.RefreshListener;
import com.weibo.planetvideo.framework.widget.pulltorefresh.PullToRefreshRecyclerView;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.DefaultAdapterManager;
import com.weibo.planetvideo.framework.widget.pulltorefresh.impl.IViewState;
import com.weibo.planetvideo.interaction.comment.CommentComposerDialog;
import com.weibo.planetvideo.singleton.cardlist.CardListAdapterManager;
import com.weibo.planetvideo.singleton.config.FeedbackPostedEvent;
import com.weibo.planetvideo.singleton.presenter.FeedPresenter;
import com.weibo.planetvideo.system.PlanetApplication;
import com.weibo.planetvideo.video.model.FollowResultData;

import java.util.HashMap;

public class FeedbackPage extends AbsPage {

    private PullToRefreshRecyclerView pullListView;
    private FeedPresenter listController;

    public FeedbackPage(BaseFragment fragment) {
        super(fragment);
    }

    @Override
    public void onCreateView(Context context) {
        super.onCreateView(context);
        // The input bar only triggers the composer: tapping it opens CommentComposerDialog, and no
        // text is entered on this page.
        findViewById(R.id.content_input).setOnClickListener(this::openComposer);
        ((TextView) findViewById(R.id.tvTitle)).setText(context.getText(R.string.customer_service));
        findViewById(R.id.imgBack).setOnClickListener(this::onBackClick);
        setupList();
        pullListView.setLoading();
        // Loads now, then asks the presenter for another refresh after 30000 ms. This first call
        // passes false, while a pull-to-refresh passes true; what the flag controls is decided
        // inside FeedPresenter.
        listController.refresh();
        listController.postRefresh(30000, false);
        // if this is the first time user enter this page, prompts to ask for weibo follow
        if (AccountUtils.isLoggedIn() && (Boolean) SharedPreferencesUtils.get(AppHelper.getAppContext(), FIRST_ADD_WHEN_ENTER_PAGE, true)) {
            showFollowDialog();
        }
    }

    private void openComposer(View v) {
        ComposerCommentData composerCommentData = new ComposerCommentData();
        composerCommentData.type = 3;
        // The composer receives data with type 3 and gets this page as its second argument.
        new CommentComposerDialog(getSourceContext()).showComposer(composerCommentData, this);
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    /**
     * Preference key for the one-time follow prompt; a missing value reads as true, and
     * showFollowDialog writes false.
     */
    private static final String FIRST_ADD_WHEN_ENTER_PAGE = "first_add";
    private String serviceUid = "1234567890";
    /**
     * Handles the follow request result. Both success and failure first run the MTarget base
     * behavior and then show a short toast.
     */
    private MTarget<FollowResultData> followCallback = new MTarget<FollowResultData>() {
        @Override
        public void onRequestSuccess(FollowResultData result) {
            onFollowSuccess(result);
        }

        public void onFollowSuccess(FollowResultData result) {
            super.onRequestSuccess(result);
            ToastUtils.showShort("关注成功");
        }

        @Override
        public void onFailure(Exception ex) {
            super.onFailure(ex);
            ToastUtils.showShort("关注失败");
        }
    };

    /**
     * The left button's handler does nothing. The flag is written false as soon as the dialog is
     * shown, so the prompt appears once whichever button is pressed, or if the dialog is
     * cancelled.
     */
    private void showFollowDialog() {
        DialogUtils.createButtonDialog(getSourceContext(), new DialogUtils.OnButtonClickListener() {
            @Override
            public void onLeftClick() {

            }

            @Override
            public void onRightClick() {
                // On accept, logs an analytics event with the service uid, then sends the follow
                // request; followCallback reports the outcome.
                HashMap<String, String> values = new HashMap<>();
                values.put("uid", serviceUid);
                UmengUtils.onEvent(PlanetApplication.getApp(), "10017", values);

                ApiRequests.updateFollow(getWeiboContext(), serviceUid, true, followCallback);
            }
        }).setTitle("关注星球视频官方微博").setCustomView(buildDialogTitle())
                .setLeftButtonText("残忍拒绝")
                .setRightButtonText("好哒")
                .setCancelable(true)
                .show();
        SharedPreferencesUtils.put(AppHelper.getAppContext(), FIRST_ADD_WHEN_ENTER_PAGE, false);
    }

    private View buildDialogTitle() {
        return LayoutInflater.from(getSourceContext()).inflate(R.layout.feedback_add_weibo_dialog_title, null);
    }

    private void setupList() {
        pullListView = (PullToRefreshRecyclerView) findViewById(R.id.list_view);
        pullListView.setViewStateView(LayoutInflater.from(getContext()).inflate(R.layout.feed_list_loading_view, null), IViewState.VIEW_STATE.LOADING);
        pullListView.setRefreshAndLoadMoreListener(new RefreshListener() {
            @Override
            public void onRefresh() {
                listController.refresh();
                // A manual refresh loads at once and also schedules the 30000 ms delayed refresh,
                // this time passing true.
                listController.postRefresh(30000, true);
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
                // Inside the anonymous manager, this is the adapter manager, not the page, so each
                // binder receives the manager.
                addDelegate(new FeedBackLeftBinder(this));
                addDelegate(new FeedBackRightBinder(this));
            }
        };
        // This page shows no loaded title, so the title callback is null.
        listController = new FeedPresenter(pullListView, this, arguments, null);
        listController.setAdapterManager(adapterManager);
        pullListView.setAdapter(adapterManager.getAdapter());

    }

    @Subscribe
    public void feedBackLoadNewEvent(FeedbackPostedEvent refresh) {
        listController.postRefresh(2000, true);
    }

    @Override
    protected int getCustomTopPadding() {
        return KeyboardUtils.dipToPx(getContext(), 10);
    }

    @Override
    protected int getContentView() {
        return R.layout.feedback_list_layout;
    }

    @Override
    public String getUICode() {
        return "30000508";
    }

    @Override
    public void onDestroyView() {
        // Stops any scheduled refresh before the view is torn down; the null check covers a view
        // destroyed before setupList ran.
        if (listController != null) {
            listController.stopRefresh();
        }
        super.onDestroyView();
    }
}
