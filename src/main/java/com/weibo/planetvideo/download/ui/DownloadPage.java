/*
 * Download management screen listing download nodes, with an edit mode for selecting and deleting
 * them. onCreateView binds the views, creates the DownloadDoneAdapter and DownloadListPresenter,
 * and registers the presenter's task listener and a state listener with VideoDownloadManager;
 * onDestroyView removes both. Selection is stored on the DownloadNode items themselves and counted
 * by walking the adapter editor's item list, where a selected folder counts as all of its
 * children. onResume and onPause pair the presenter's timer and an adapter observer; the observer
 * closes a downloading-only page once its list is empty and otherwise refreshes the task count
 * behind the edit button.
 */
package com.weibo.planetvideo.download.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;
import com.weibo.exttask.AsyncTaskRunner;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.download.manager.DownloadListener2;
import com.weibo.planetvideo.download.manager.DownloadTask;
import com.weibo.planetvideo.download.manager.DownloadUtils;
import com.weibo.planetvideo.download.manager.VideoDownloadManager;
import com.weibo.planetvideo.download.model.DownloadNode;
import com.weibo.planetvideo.model.StateInfo;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.base.BaseAsyncTask;
import com.weibo.planetvideo.framework.base.BaseFragment;
import com.weibo.planetvideo.framework.base.BaseLayoutActivity;
import com.weibo.planetvideo.framework.common.callback.Callback;
import com.weibo.planetvideo.framework.common.callback.EmptyCallback;
import com.weibo.planetvideo.framework.utils.AppHelper;
import com.weibo.planetvideo.framework.utils.LogUtils;
import com.weibo.planetvideo.framework.widget.pulltorefresh.PullToRefreshRecyclerView;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.AdapterDelegate;
import com.weibo.planetvideo.framework.widget.pulltorefresh.impl.IViewState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownloadPage extends AbsPage {
    private TextView editButton;
    private PullToRefreshRecyclerView listView;
    private ViewGroup bottomWrapper;
    private TextView selectAllButton;
    private TextView deleteButton;
    private TextView storageText;
    private TextView titleText;
    private DownloadDoneAdapter adapter;
    private BaseAsyncTask<Void, Void, StateInfo> countTask;
    private DownloadListener2 stateListener;
    private DownloadListPresenter presenter;

    private boolean onlyDownloading = false;
    private boolean editMode = false;

    public DownloadPage(BaseFragment fragment) {
        super(fragment);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_video_download;
    }

    @Override
    public String getUICode() {
        return "30000506";
    }

    @Override
    public void onCreateView(Context context) {
        super.onCreateView(context);
        // Set by a folder-row click in DownloadFolderAdapter. It is passed to both the adapter and
        // the presenter, picks the title text, and enables the close-when-empty behavior in
        // adapterObserver.
        onlyDownloading = arguments.getBoolean("only_downloading", false);
        findViewById(R.id.video_download_back).setOnClickListener(this::onBackClick);
        editButton = (TextView) findViewById(R.id.video_download_edit);
        listView = (PullToRefreshRecyclerView) findViewById(R.id.video_download_list);
        bottomWrapper = (ViewGroup) findViewById(R.id.video_download_bottom_wrapper);
        selectAllButton = (TextView) findViewById(R.id.video_download_select_all);
        deleteButton = (TextView) findViewById(R.id.video_download_delete);
        storageText = (TextView) findViewById(R.id.video_download_storage);
        titleText = (TextView) findViewById(R.id.video_download_title);

        listView.setViewStateView(LayoutInflater.from(getContext()).inflate(R.layout.feed_list_loading_view, null), IViewState.VIEW_STATE.LOADING);
        listView.getDefaultViewState().setScene(13);
        adapter = new DownloadDoneAdapter(this, onlyDownloading);
        listView.setAdapter(adapter.getAdapter());
        listView.setRefreshEnable(false);
        presenter = new DownloadListPresenter(listView, this, this, onlyDownloading);
        // Registered here and removed in onDestroyView, so updates reach the presenter for the
        // whole life of the view.
        VideoDownloadManager.getInstance().addListener(presenter.getTaskListener());
        // The presenter gets its adapter before the first refresh below, so the loaded data has
        // somewhere to go.
        presenter.setAdapterManager(adapter);
        listView.setLoading();
        listView.setRefreshEnable(false);
        presenter.refresh();

        editButton.setOnClickListener(this::onEditClick);
        selectAllButton.setOnClickListener(this::onSelectAllClick);
        deleteButton.setOnClickListener(this::onDeleteClick);
        titleText.setText(onlyDownloading ? "正在缓存" : "离线缓存");
        // Runs the count once at start so the edit button's visibility is correct before any
        // download event arrives.
        updateDownloadCount();
        initStateListener();

        // initStateListener has to run first, because it creates the listener added here.
        VideoDownloadManager.getInstance().addListener(stateListener);
    }

    private void onBackClick(View v) {
        // Cleared first so onBackPressed leaves the page rather than only leaving edit mode.
        editMode = false;
        onBackPressed();
    }

    private void onEditClick(View v) {
        toggleEditMode();
    }

    private void onSelectAllClick(View v) {
        // Compares counted videos, not rows. With 3 of 5 selected, 3 != 5 gives true and
        // everything is selected; with all 5 selected it gives false and everything is cleared.
        boolean allSelect = countItems(true) != countItems(false);
        for (Object item : adapter.getEditor().getItems()) {
            if (item instanceof DownloadNode) {
                DownloadNode child = (DownloadNode) item;
                child.setSelected(allSelect);
            }
        }

        adapter.getEditor().notifyDataSetChanged();
        refreshActionButtons();
    }

    /**
     * Flattens the selection into tasks: a folder adds every child's task and a single item adds
     * its own. A selected folder of 3 plus one selected video removes 4 tasks. Removing from the
     * iterator changes only the local list returned by getSelectedItems.
     */
    private void onDeleteClick(View v) {
        Iterator<DownloadNode> iterator = getSelectedItems().iterator();
        List<DownloadTask> list = new ArrayList<>();
        while (iterator.hasNext()) {
            DownloadNode next = iterator.next();
            if (next.hasChildren()) {
                iterator.remove();
                for (DownloadNode child : next.getChildren()) {
                    list.add(child.task);
                }
            } else {
                list.add(next.task);
            }
        }

        VideoDownloadManager.getInstance().removeTasks(list);
        // Leaving edit mode clears the selection and resets the bottom buttons.
        toggleEditMode();
    }


    /**
     * Creates the listener only once, so onDestroyView removes the same instance that was added.
     * Each of its three callbacks just recounts tasks.
     */
    private void initStateListener() {
        if (stateListener == null) {
            stateListener = new DownloadListener2() {
                @Override
                public void onIdle() {
                    LogUtils.error("MinePage", "onInitStateChanged_1");
                    updateDownloadCount();
                }

                @Override
                public void onStateChanged(DownloadTask task, int state) {
                    LogUtils.error("MinePage", "onTaskStateChanged_2");
                    updateDownloadCount();
                }

                @Override
                public void onRefresh() {
                    LogUtils.error("MinePage", "onTaskListChanged_3");
                    updateDownloadCount();
                }
            };
        }
    }

    /**
     * A call that arrives while a count is still running is dropped, not queued. The count runs in
     * DownloadCountTask off the main thread, and the edit button is hidden when the result is 0.
     */
    private void updateDownloadCount() {
        if (countTask != null && countTask.isExecuting()) {
            return;
        }
        LogUtils.error("MinePage", "updateDownloadCount_4");
        countTask = new DownloadCountTask(BaseApp.getApp(), new EmptyCallback<StateInfo>() {
            @Override
            public void onSuccess(StateInfo data) {
                if (data.value == 0) {
                    editButton.setVisibility(View.GONE);
                } else {
                    editButton.setVisibility(View.VISIBLE);
                }
            }
        });
        AsyncTaskRunner.getInstance().execute(countTask);
    }

    /**
     * Does nothing on an empty list, so edit mode cannot start with nothing to select.
     */
    private void toggleEditMode() {
        if (adapter.getEditor().getItems().isEmpty()) {
            return;
        }
        // Reset on every toggle; leaving edit mode clears every selection, so the next entry also
        // starts with nothing selected.
        selectAllButton.setText(R.string.edit_select_all);
        editMode = !editMode;
        if (!editMode) {
            editButton.setText(R.string.edit);
            storageText.setVisibility(View.VISIBLE);
            bottomWrapper.setVisibility(View.GONE);
            // Selection is cleared before refreshActionButtons so the delete button returns to its
            // disabled, grey state.
            clearSelection();
            refreshActionButtons();
        } else {
            editButton.setText(R.string.edit_cancel);
            storageText.setVisibility(View.GONE);
            bottomWrapper.setVisibility(View.VISIBLE);
        }
        // Each row delegate keeps its own flag, and all of them are updated here; the
        // notifyDataSetChanged after the loop rebinds rows so checkboxes appear or disappear.
        for (AdapterDelegate delegate : adapter.getDelegates()) {
            if (delegate instanceof DownloadDoneItemDelegate) {
                ((DownloadDoneItemDelegate) delegate).setSelectMode(editMode);
            }
            if (delegate instanceof DownloadFolderAdapter) {
                ((DownloadFolderAdapter) delegate).setEditMode(editMode);
            }
            if (delegate instanceof DownloadingItemAdapter) {
                ((DownloadingItemAdapter) delegate).setSelectMode(editMode);
            }
        }
        adapter.getEditor().notifyDataSetChanged();
    }

    /**
     * 更新已用空间和剩余空间
     */
    void updateStorageText(boolean showUsed, long usedSpace) {
        // The free-space text is always shown; the used-space text is placed in front of it only
        // when showUsed is true.
        String freeSpace = getContext().getString(R.string.video_download_space_left,
                DownloadUtils.formatSize(AppHelper.getAvailableStorageSize()));
        String originUsedText = showUsed ? getContext().getString(R.string.video_download_use_space, DownloadUtils.formatSize(usedSpace)) : "";
        String storageText1 = showUsed ? originUsedText + freeSpace : freeSpace;
        storageText.setText(storageText1);
    }

    /**
     * 刷新底部按钮
     */
    private void refreshActionButtons() {
        // Counts videos, so a selected folder of 4 makes the delete label show 4.
        int selectCount = countItems(true);
        if (selectCount == 0) {
            deleteButton.setText(R.string.edit_delete);
            deleteButton.setClickable(false);
            deleteButton.setTextColor(getContext().getResources().getColor(R.color.c_999999));
        } else {
            deleteButton.setText(String.format("删除（%s）", selectCount));
            deleteButton.setClickable(true);
            deleteButton.setTextColor(getContext().getResources().getColor(R.color.c_ff595e));
        }
        // When the list is empty, both counts are 0 and the cancel-all label is shown.
        if (countItems(false) == selectCount) {
            selectAllButton.setText(R.string.edit_select_all_cancel);
        } else {
            selectAllButton.setText(R.string.edit_select_all);
        }
    }

    /**
     * Returns only top-level selected nodes; a folder appears once here and its children are
     * expanded later, in onDeleteClick.
     */
    private List<DownloadNode> getSelectedItems() {
        List<DownloadNode> list = new ArrayList<>();
        for (Object item : adapter.getEditor().getItems()) {
            if (item instanceof DownloadNode) {
                DownloadNode t = (DownloadNode) item;
                if (t.isSelected()) {
                    list.add(t);
                }
            }
        }
        return list;
    }

    /**
     * When selectedOnly is true, unselected nodes are skipped. A folder adds its child count and
     * any other node adds 1, so one folder of 3 plus two single videos totals 5.
     */
    private int countItems(boolean selectedOnly) {
        int count = 0;
        for (Object item : adapter.getEditor().getItems()) {
            if (item instanceof DownloadNode) {
                DownloadNode t = (DownloadNode) item;
                if (!t.isSelected() && selectedOnly) {
                    continue;
                }
                if (t.hasChildren()) {
                    count += t.getChildCount();
                } else {
                    count++;
                }
            }
        }
        return count;
    }

    private void clearSelection() {
        for (Object item : adapter.getEditor().getItems()) {
            if (item instanceof DownloadNode) {
                DownloadNode t = (DownloadNode) item;
                t.setSelected(false);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with startTimer in onResume, so the timer runs only while the page is in front.
        presenter.stopTimer();
        adapter.getAdapter().unregisterAdapterDataObserver(adapterObserver);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseLayoutActivity) getContext()).applyTransparentStatusBar();
        refreshActionButtons();
        presenter.startTimer();
        // The observer is registered only while the page is resumed, so list changes made while it
        // is paused do not trigger the close or recount logic.
        adapter.getAdapter().registerAdapterDataObserver(adapterObserver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        VideoDownloadManager.getInstance().removeListener(presenter.getTaskListener());
        if (stateListener != null) {
            VideoDownloadManager.getInstance().removeListener(stateListener);
        }
    }

    @Override
    public boolean onBackPressed() {
        // In edit mode, Back only leaves edit mode and reports the event as handled.
        if (editMode) {
            toggleEditMode();
            return true;
        }
        return super.onBackPressed();
    }

    @Subscribe
    public void handleRefreshEvent(RefreshEvent event) {
        refreshActionButtons();
    }

    private RecyclerView.AdapterDataObserver adapterObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            // Once a downloading-only page has no items left, it closes itself. editMode is
            // cleared first so onBackPressed does not just toggle edit mode.
            if (countItems(false) == 0 && onlyDownloading) {
                editMode = false;
                onBackPressed();
            } else {
                updateDownloadCount();
            }
        }
    };

    public static class RefreshEvent {
    }

    /**
     * Runs action on the main looper every intervalMs. The first run comes one interval after
     * start, not at once, and repeatTask reposts itself after each run.
     */
    public static class PeriodicTimer {
        Handler handler = new Handler(Looper.getMainLooper());
        long intervalMs;
        Runnable action;
        Runnable repeatTask;

        public PeriodicTimer(long intervalMs, Runnable action) {
            this.intervalMs = intervalMs;
            this.action = action;
            this.repeatTask = new Runnable() {
                @Override
                public void run() {
                    PeriodicTimer.this.action.run();
                    handler.postDelayed(this, PeriodicTimer.this.intervalMs);
                }
            };
        }

        public void start() {
            // Calling stop first keeps repeated start calls from running two repost chains side by
            // side.
            stop();
            DownloadUtils.logDebug("Time start");
            handler.postDelayed(repeatTask, intervalMs);
        }

        public void stop() {
            DownloadUtils.logDebug("Time stop");
            handler.removeCallbacks(action);
            handler.removeCallbacks(repeatTask);
        }
    }

    /**
     * If reading the tasks throws, the error is logged and the count falls back to 0, which hides
     * the edit button.
     */
    private static class DownloadCountTask extends BaseAsyncTask<Void, Void, StateInfo> {

        public DownloadCountTask(Context ctx, Callback<StateInfo> callback) {
            super(ctx, callback);
        }

        @Override
        protected StateInfo doInBackground(Void... params) {
            int size = 0;
            try {
                size = VideoDownloadManager.getInstance().getTasks().size();
            } catch (Exception e) {
                LogUtils.error(e);
            }

            // updateDownloadCount's callback reads this StateInfo's value field to decide whether
            // to show the edit button.
            return new StateInfo(size, false);
        }
    }
}
