/*
 * Subscribed-channels screen where channels can be reordered by dragging and, in manage mode,
 * unsubscribed ones are dropped. onCreateView wires the list, a drag helper and
 * SubscriptionPresenter, then loads once with pull-to-refresh disabled. Moves, removals and
 * reloads set orderChanged; on back, submitResult turns the current channel order plus the removed
 * channels into JSON and saves it as the fragment result. Event bus subscribers start drags from a
 * row holder and mark the list for reload when channels change, which onResume then acts on.
 */
package com.weibo.planetvideo.discover.page;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.otto.Subscribe;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.base.BasePageFragment;
import com.weibo.planetvideo.base.LifeCycleListener;
import com.weibo.planetvideo.discover.adapter.DiscoverSectionAdapter;
import com.weibo.planetvideo.discover.delegate.MySubscriptionAdapter;
import com.weibo.planetvideo.discover.delegate.SubscriptionHintAdapter;
import com.weibo.planetvideo.discover.bean.IndexHolder;
import com.weibo.planetvideo.discover.bean.ViewHolderRef;
import com.weibo.planetvideo.discover.presenter.SubscriptionPresenter;
import com.weibo.planetvideo.discover.model.Channel;
import com.weibo.planetvideo.framework.base.BaseFragment;
import com.weibo.planetvideo.framework.umeng.UmengUtils;
import com.weibo.planetvideo.framework.widget.RefreshListener;
import com.weibo.planetvideo.framework.widget.pulltorefresh.PullToRefreshRecyclerView;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.AdapterDelegate;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.AdapterManager;
import com.weibo.planetvideo.system.PlanetApplication;
import com.weibo.planetvideo.utils.ItemTouchUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MySubscriptionPage extends AbsPage {

    private ViewGroup titleWrapper;
    private ImageView backButton;
    private TextView titleView;
    private TextView manageButton;
    private PullToRefreshRecyclerView recyclerView;

    private LifeCycleListener presenter;
    private DiscoverSectionAdapter adapter;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Channels dropped when leaving manage mode, kept so submitResult can still report them after
     * they leave the list; cleared on reload.
     */
    private List<Channel> removedChannels = new ArrayList<>();

    /**
     * True while manage mode is on; onManageClick flips it after changing the mode.
     */
    private boolean editing = false;
    /**
     * Gate for submitResult: with no move, removal or reload, going back saves no result.
     */
    private boolean orderChanged = false;
    private boolean needsReload = false;

    public MySubscriptionPage(BaseFragment baseFragment) {
        super(baseFragment);
    }

    @Override
    public void onCreateView(Context context) {
        super.onCreateView(context);
        UmengUtils.onEvent(PlanetApplication.getApp(),"10032");
        titleWrapper = findViewById(R.id.my_subscription_title_wrapper);
        backButton = findViewById(R.id.my_subscription_back);
        titleView = findViewById(R.id.my_subscription_title);
        manageButton = findViewById(R.id.my_subscription_manage);
        recyclerView = findViewById(R.id.my_subscription_list);
        // These callbacks use presenter, which is assigned further down; they only fire later,
        // once it is set.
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
        backButton.setOnClickListener(this::onBackClick);

        recyclerView.getDefaultViewState().setScene(14);
        adapter = new DiscoverSectionAdapter(this, 2);
        recyclerView.setAdapter(adapter.getAdapter());
        // Drags reported by the touch callback reach onChannelMoved with the source and target
        // positions.
        itemTouchHelper = new ItemTouchHelper(ItemTouchUtils.createMoveCallback(this::onChannelMoved));
        itemTouchHelper.attachToRecyclerView(recyclerView.getRecyclerView());
        presenter = new SubscriptionPresenter(recyclerView, this);
        presenter.setAdapterManager(adapter);
        recyclerView.setLoading();
        // Pull-to-refresh is turned off, so reloads come only from the initial refresh and
        // onResume.
        recyclerView.setRefreshEnable(false);
        presenter.refresh();
        manageButton.setOnClickListener(this::onManageClick);
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void onChannelMoved(int from, int to) {
        orderChanged = true;
        // Moves the item in the adapter data and notifies the move so the row animates; dragging
        // row 3 to row 1 shifts rows 1 and 2 down by one.
        adapter.getEditor().moveItem(from, to).notifyItemMoved(from, to);
    }

    private void onManageClick(View view) {
        // Leaving manage mode: edit mode is cleared without its own notify, because
        // removeUnsubscribed ends with notifyDataSetChanged anyway.
        if (editing) {
            manageButton.setText("管理");
            setEditMode(false, false);
            removeUnsubscribed();
        } else {
            // Entering manage mode notifies right away so every row redraws in its edit state.
            setEditMode(true, true);
            manageButton.setText("完成");
        }
        // The flag flips last, so the branch above sees the mode being left.
        editing = !editing;
    }

    /**
     * kill the unsubscribed channels immediately
     */
    private void removeUnsubscribed() {
        // Only Channel items are checked and other item types stay; items [A subscribed, B
        // unsubscribed, C subscribed] leave [A, C] in the list, B in removedChannels and
        // orderChanged set.
        AdapterManager.Editor editor = adapter.getEditor();
        Iterator iterator = editor.getItems().iterator();
        while (iterator.hasNext()) {
            Object data = iterator.next();
            if (data instanceof Channel) {
                Channel channel = (Channel) data;
                if (!channel.subscribe) {
                    orderChanged = true;
                    iterator.remove();
                    removedChannels.add(channel);
                }
            }
        }
        editor.notifyDataSetChanged();
    }

    private void setEditMode(boolean editing, boolean notify) {
        // Both delegate types that draw subscription rows get the flag; other delegates are left
        // alone.
        for (AdapterDelegate delegate : adapter.getAdapters()) {
            if (delegate instanceof MySubscriptionAdapter) {
                ((MySubscriptionAdapter) delegate).setEditMode(editing);
            }
            if (delegate instanceof SubscriptionHintAdapter) {
                ((SubscriptionHintAdapter) delegate).setEditMode(editing);
            }
        }
        if (notify) {
            adapter.getEditor().notifyDataSetChanged();
        }
    }

    @Subscribe
    public void handleStartDragEvent(ViewHolderRef holderRef) {
        // A drag can start only once onCreateView has created the touch helper.
        if (itemTouchHelper != null) {
            itemTouchHelper.startDrag(holderRef.holder);
        }
    }

    @Subscribe
    public void handleChannelChanged(IndexHolder indexHolder) {
        // Only index 1 marks a reload, which is carried out on the next onResume.
        if (indexHolder.getIndex() == 1) {
            needsReload = true;
        }
    }

    @Override
    public boolean onBackPressed() {
        // The result is saved before the default back handling runs.
        submitResult();
        return super.onBackPressed();
    }

    private void submitResult() {
        if (!orderChanged) {
            return;
        }
        // List [A, C] with B removed gives A order 1 and C order 2, then B is appended with
        // whatever order it already held.
        List<Channel> result = new ArrayList<>();
        for (Object data : adapter.getEditor().getItems()) {
            if (data instanceof Channel) {
                // order is set on the object from simple() right after it is added, so it equals
                // the 1-based count of channels so far.
                Channel channel = ((Channel) data).simple();
                result.add(channel);
                channel.order = result.size();
            }
        }
        for (Channel removedChannel : removedChannels) {
            result.add(removedChannel.simple());
        }
        // Only order, channel_id and subscribe are serialized into the result
        ExclusionStrategy strategy = new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                // Keeps a field only when its name is exactly order, channel_id or subscribe.
                return !TextUtils.equals(f.getName(), "order") && !TextUtils.equals(f.getName(), "channel_id") && !TextUtils.equals(f.getName(), "subscribe");
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }
        };
        Gson gson = new GsonBuilder().setExclusionStrategies(strategy).create();
        Intent intent = new Intent();
        // The JSON list is saved as key_result on the host fragment under code 291.
        intent.putExtra("key_result", gson.toJson(result));
        ((BasePageFragment) getFragment()).saveResult(291, 291, intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_my_subscription;
    }

    @Override
    public String getUICode() {
        return "30000505";
    }

    @Override
    protected boolean isBackgroundRunning() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A reload refreshes the list through the presenter, so earlier removals are dropped, and
        // orderChanged is set so the reloaded state is still reported on back.
        if (needsReload) {
            removedChannels.clear();
            presenter.refresh();
            needsReload = false;
            orderChanged = true;
        }
    }
}
