/*
 * Shows a sheet, closed by dragging or by tapping outside it, that lists the friends who liked a
 * media item, with a header count and a link to the blocked-friends page. onCreateView wires the
 * views, builds the adapter before the presenter, starts the first load and sizes the list. The
 * media and since ids come from the page arguments. While the sheet is open, rows can be blocked
 * or unblocked. When its view is destroyed, the page rebuilds the avatar stack in
 * FriendsLikeStateHolder from the list and sends it once to whichever listener is registered
 * there.
 */
package com.weibo.planetvideo.friends;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.base.LifeCycleListener;
import com.weibo.planetvideo.card.model.data.FriendsLikeInfoData;
import com.weibo.planetvideo.feed.model.FriendLikeListData;
import com.weibo.planetvideo.framework.base.BaseFragment;
import com.weibo.planetvideo.framework.widget.RefreshListener;
import com.weibo.planetvideo.framework.widget.pulltorefresh.PullToRefreshRecyclerView;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.DefaultAdapterManager;
import com.weibo.planetvideo.framework.widget.pulltorefresh.impl.IViewState;
import com.weibo.planetvideo.utils.channel.PageNavigator;
import com.weibo.planetvideo.widgets.DragDismissLayout;

import java.util.List;

public class FriendsLikeDialogPage extends AbsPage {
    protected PullToRefreshRecyclerView recyclerView;
    private DragDismissLayout dismissLayout;
    private TextView countView;
    private ImageView moreView;
    private LifeCycleListener presenter;
    /**
     * Read from the page arguments when the page is built; by Bundle's rules a missing key gives 0
     * here and null for the since id.
     */
    private long mediaId = arguments.getLong("MEDIA_ID");
    private String sinceId = arguments.getString("SINCE_ID");
    protected DefaultAdapterManager adapter;
    private View touchOutView;

    public FriendsLikeDialogPage(BaseFragment pageFragment) {
        super(pageFragment);
    }

    @Override
    protected boolean autoLayoutStatusBar() {
        return false;
    }

    @Override
    protected int getContentView() {
        return R.layout.view_friends_dialog_layout;
    }

    @Override
    public void onCreateView(Context context) {
        super.onCreateView(context);
        touchOutView = findViewById(R.id.touch_out_view);
        touchOutView.setOnClickListener(FriendsLikeDialogPage::onTouchOutside);
        countView = findViewById(R.id.friends_count_view);
        // The count is read once from the shared state holder and shows 0 when no avatar stack has
        // been set.
        countView.setText(String.format("%d个好友点赞", FriendsLikeStateHolder.getInstance().getTotalCount()));
        moreView = findViewById(R.id.more_view);
        moreView.setOnClickListener(FriendsLikeDialogPage::onMoreClicked);
        recyclerView = findViewById(R.id.friends_recycler_view);
        // Pull-to-refresh is off and pull-down gestures go to the dismiss layout instead; the
        // first load is started in code below.
        recyclerView.setRefreshEnable(false);
        dismissLayout = findViewById(R.id.dismiss_layout);
        // Finishing the drag pops this page.
        dismissLayout.setCallBack(PageNavigator::goBack);
        // Forwards pull-down motion events to the dismiss layout, so dragging the list down can
        // close the sheet.
        recyclerView.setPullDownListener(this::dispatchTouch);
        View loadingView = LayoutInflater.from(getContext()).inflate(R.layout.feed_list_loading_view, null);
        recyclerView.setViewStateView(loadingView, IViewState.VIEW_STATE.LOADING);
        // The adapter must exist before createPresenter runs, since it passes the adapter field
        // into the presenter's constructor.
        adapter = createAdapter();
        presenter = createPresenter();
        presenter.setAdapterManager(adapter);
        recyclerView.setAdapter(adapter.getAdapter());
        // All three callbacks go to the presenter: refresh restarts at cursor zero, while
        // load-more and retry both fetch the next page.
        recyclerView.setRefreshAndLoadMoreListener(new RefreshListener() {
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
        // Shows the loading view set above, then requests the first page.
        recyclerView.setLoading();
        presenter.refresh();
        // The list takes two thirds of the screen height.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
        layoutParams.height = computeHeight(context);
        recyclerView.setLayoutParams(layoutParams);
    }

    private static void onTouchOutside(View view) {
        PageNavigator.goBack();
    }

    private static void onMoreClicked(View view) {
        PageNavigator.pushFragment(FriendsBlockFragment.newInstance(new Bundle()));
    }

    private void dispatchTouch(MotionEvent event) {
        dismissLayout.startDrag(event);
    }

    private DefaultAdapterManager createAdapter() {
        DefaultAdapterManager adapter = new DefaultAdapterManager(this);
        adapter.addDelegate(new FriendLikeAdapter());
        return adapter;
    }

    private LifeCycleListener createPresenter() {
        return new FriendLikeListPresenter(recyclerView, mediaId, sinceId, adapter);
    }

    private int computeHeight(Context context) {
        // Integer division rounds the removed third down: 1920 px gives 1920 - 640 = 1280, and
        // 1000 px gives 1000 - 333 = 667.
        int height = context.getResources().getDisplayMetrics().heightPixels;
        return height - height / 3;
    }

    /**
     * Rebuilds the shared avatar stack from the list: up to three unblocked friends
     * are kept, and each blocked friend lowers the total count.
     */
    private FriendsLikeInfoData.AvatarStack syncAvatarStack() {
        // Reads the list as it stands when the view is destroyed, including block flags toggled
        // while the sheet was open.
        List itemList = adapter.getEditor().getItems();
        if(itemList != null && !itemList.isEmpty()) {
            int count = 0;
            // Starts from an empty avatar list, so only rows that are present now can appear in
            // it.
            FriendsLikeStateHolder.getInstance().getAvatarStack().avatars.clear();
            for(int i = 0; i < itemList.size(); i++) {
                FriendLikeListData.FriendLikeItemData friendLikeItemData = (FriendLikeListData.FriendLikeItemData) itemList.get(i);
                if(!friendLikeItemData.isBlock()) {
                    // Only the first three unblocked rows become avatars, and further unblocked
                    // rows leave totalCount unchanged. Example: with totalCount 10 and rows A, B
                    // (blocked), C, D, E, the stack becomes A, C, D with totalCount 9.
                    if(count < 3) {
                        FriendsLikeInfoData.Avatar avatar = new FriendsLikeInfoData.Avatar();
                        avatar.name = friendLikeItemData.getFriendLikeItemUser().getScreen_name();
                        avatar.uid = Long.toString(friendLikeItemData.getFriendLikeItemUser().getId());
                        avatar.url = friendLikeItemData.getFriendLikeItemUser().getProfile_image_url();
                        FriendsLikeStateHolder.getInstance().getAvatarStack().avatars.add(avatar);
                        count++;
                    }
                } else {
                    // Each blocked row lowers the shared total by one.
                    FriendsLikeStateHolder.getInstance().getAvatarStack().totalCount--;
                }
            }
        }
        // If the list view is in its empty state, the stack is zeroed entirely, overriding the
        // loop above.
        if(itemList != null && recyclerView.getDefaultViewState().getCurrentState() == IViewState.VIEW_STATE.EMPTY) {
            FriendsLikeStateHolder.getInstance().getAvatarStack().totalCount = 0;
            FriendsLikeStateHolder.getInstance().getAvatarStack().avatars.clear();
        }
        return FriendsLikeStateHolder.getInstance().getAvatarStack();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after the base teardown; the holder calls its listener at most once and then drops
        // it.
        FriendsLikeStateHolder.getInstance().dispatchUpdate(syncAvatarStack());
    }
}
