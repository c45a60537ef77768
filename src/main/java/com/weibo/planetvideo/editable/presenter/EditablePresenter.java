/*
 * Drives a pull-to-refresh list of videos for one channel, taken from the "channel" argument, with
 * an edit mode for choosing and deleting entries on the history channel. onCreateView finds the
 * views and sets the title, then builds the SelectionManager, then the adapter and the
 * EditableListPresenter that loads pages, and finally starts the first refresh. A selection
 * listener keeps the delete button, the select-all icon and the edit button in step with the
 * SelectionManager, which the adapter and the list loader share. Deleting sends a request through
 * ApiRequests and shows a blocking progress dialog. On success the adapter items and the selection
 * are trimmed, and select-all and edit mode are left.
 */
package com.weibo.planetvideo.editable.presenter;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.api.ApiRequests;
import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.card.delegate.TitleWithButtonCardDelegate;
import com.weibo.planetvideo.editable.adapter.EditableAdapter;
import com.weibo.planetvideo.editable.adapter.SectionItemDecoration;
import com.weibo.planetvideo.editable.presenter2.EditableListPresenter;
import com.weibo.planetvideo.editable.model.EditRequestCommonResult;
import com.weibo.planetvideo.editable.model.EditableVideoItemData;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.base.BaseFragment;
import com.weibo.planetvideo.framework.common.network.target.MTarget;
import com.weibo.planetvideo.framework.utils.DialogUtils;
import com.weibo.planetvideo.framework.utils.ToastUtils;
import com.weibo.planetvideo.framework.widget.RefreshListener;
import com.weibo.planetvideo.framework.widget.pulltorefresh.NoEndView;
import com.weibo.planetvideo.framework.widget.pulltorefresh.PullToRefreshRecyclerView;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.DefaultAdapterManager;
import com.weibo.planetvideo.framework.widget.pulltorefresh.impl.IViewState;
import com.weibo.planetvideo.utils.channel.ChannelTitle;
import com.weibo.planetvideo.utils.selection.SelectionListener;
import com.weibo.planetvideo.utils.selection.SelectionManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class EditablePresenter extends AbsPage implements View.OnClickListener {

    private PullToRefreshRecyclerView recyclerView;
    private DefaultAdapterManager adapter;
    private EditableListPresenter listLoader;
    private TextView titleView;
    private TextView editButton;
    private View activeContainer;
    private TextView selectAllButton;
    private TextView deleteButton;
    private ImageView selectAllIcon;
    private Dialog loadingDialog;
    /**
     * Shared with the adapter and the list loader, and created in initSelection, so it must exist
     * before initRecyclerView runs.
     */
    private SelectionManager<EditableVideoItemData> selection;
    /**
     * Set only on the history channel; while it is false, onCountChanged keeps the edit button
     * hidden.
     */
    private boolean selectionEnabled;

    /**
     * Returned by getUICode; it stays empty unless initUiCode matched a known channel.
     */
    String uiCode = "";

    public EditablePresenter(BaseFragment pageFragment) {
        super(pageFragment);
    }

    @Override
    public void onCreateView(Context context) {
        super.onCreateView(context);
        initUiCode();
        findViewById(R.id.imgBack).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tvTitle);
        editButton = (TextView) findViewById(R.id.tv_edit_btn);
        activeContainer = findViewById(R.id.fl_edit_active_container);
        selectAllButton = (TextView) findViewById(R.id.tv_edit_select_all);
        deleteButton = (TextView) findViewById(R.id.tv_edit_delete);
        selectAllIcon = (ImageView) findViewById(R.id.iv_edit_selector_all);

        View bottomLine = findViewById(R.id.v_navigation_bar_bottom_line);
        bottomLine.setVisibility(View.GONE);

        // A non-empty "title" argument wins; otherwise the title comes from ChannelTitle, using
        // the same arguments.
        String title = arguments.getString("title", "");
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            titleView.setText(ChannelTitle.getChannelTitle(arguments));
        }

        // Must run before initRecyclerView, because createAdapter and the list loader read the
        // selection field; if the order were swapped, the adapter would get no edit controller.
        initSelection();

        initRecyclerView();

        // Shows the loading state view registered in initRecyclerView until the first refresh
        // returns.
        recyclerView.setLoading();
        recyclerView.setLoadMoreView(new NoEndView(context));
        listLoader.refresh();
    }

    protected void initSelection() {
        selection = new SelectionManager<EditableVideoItemData>();

        selection.addListener(new SelectionListener() {
            @Override
            public void onChanged() {
                List<EditableVideoItemData> selectedData = selection.getSelectedData();
                // In select-all mode the delete count is getSelectedCount minus the excluded
                // items, for example 20 minus 3 gives 17; a count of zero or less falls back to
                // the plain label and disables the button.
                if (selection.getDefaultSelected()) {
                    int unselectedSize = selection.getUnselectedData().size();
                    int count = selection.getSelectedCount() - unselectedSize;
                    deleteButton.setText("删除(" + count + ")");
                    if (count > 0) {
                        deleteButton.setEnabled(true);
                    } else {
                        deleteButton.setText(R.string.edit_delete);
                        deleteButton.setEnabled(false);
                    }
                } else {
                    // Outside select-all mode the label shows how many items are explicitly
                    // selected, and the button is enabled only when there is at least one.
                    if (selectedData.isEmpty()) {
                        deleteButton.setText(R.string.edit_delete);
                        deleteButton.setEnabled(false);
                    } else {
                        deleteButton.setText("删除（" + selectedData.size() + "）");
                        deleteButton.setEnabled(true);
                    }
                }
                // Turns select-all mode on whenever the selected list's size equals
                // getSelectedCount.
                if (selectedData.size() == selection.getSelectedCount()) {
                    selection.setDefaultSelected(true);
                }
                // The select-all icon is checked only when select-all mode is on and the selected
                // list is as large as getAllData.
                if (selection.getDefaultSelected() && selectedData.size() == selection.getAllData().size()) {
                    selectAllIcon.setImageResource(R.drawable.ic_video_download_select);
                } else {
                    selectAllIcon.setImageResource(R.drawable.ic_video_download_unselect);
                }
            }

            @Override
            public void onCountChanged(int count) {
                // The edit button appears only where selection is enabled and at least one item is
                // counted.
                if (selectionEnabled && count > 0) {
                    editButton.setVisibility(View.VISIBLE);
                } else {
                    editButton.setVisibility(View.GONE);
                }

                // Runs on every count change, whether or not the edit button's visibility changed.
                listLoader.refreshHeader();
            }
        });

        // Editing is only offered on the history channel
        if (10 == getChannelScene()) {
            editButton.setOnClickListener(this::onEditClick);
            selectAllButton.setOnClickListener(this::onSelectAllClick);
            selectAllIcon.setOnClickListener(this::onSelectAllIconClick);
            deleteButton.setOnClickListener(this::onDeleteClick);

            selectionEnabled = true;
        }
    }

    private void onEditClick(View view) {
        toggleEditMode();
    }

    private void onSelectAllClick(View view) {
        toggleSelectAll();
    }

    private void onSelectAllIconClick(View view) {
        toggleSelectAll();
    }

    private void onDeleteClick(View view) {
        deleteSelected();
    }

    /**
     * Builds a comma-joined id list and sends one of two requests; the loading dialog is shown
     * only after a request is sent, and DeleteCallback dismisses it.
     */
    private void deleteSelected() {
        if (selection == null) {
            return;
        }

        if (selection.getDefaultSelected()) {
            // Select-all mode: the request carries the excluded items, which are kept afterwards
            List<EditableVideoItemData> unselectedData = selection.getUnselectedData();
            String unselectedIdList = unselectedData.isEmpty() ? "" : joinPlayHistoryIds(unselectedData);
            // The clear request is sent even when nothing is excluded, and the id list is then
            // empty.
            ApiRequests.clearPlayHistory(this, unselectedIdList, new DeleteCallback(this, true, unselectedData));
            showLoading();
        } else {
            List<EditableVideoItemData> selectedData = selection.getSelectedData();
            String selectedIdList = selectedData.isEmpty() ? "" : joinPlayHistoryIds(selectedData);
            // When no selected item has a play-history id, nothing is sent and no dialog appears.
            if (!TextUtils.isEmpty(selectedIdList)) {
                ApiRequests.deletePlayHistoryItem(this, selectedIdList, new DeleteCallback(this, false, selectedData));
                showLoading();
            }
        }
    }

    /**
     * Creates the dialog lazily and reuses it; it is made non-cancelable so the back key does not
     * close it while a delete is pending, and it is not shown twice.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.createProgressDialog(getContext());
            loadingDialog.setCancelable(false);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Does nothing when no dialog was created or it is already closed; both callback paths call
     * it.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Joins play-history ids with commas and skips items whose id is null or empty, so a separator
     * goes only before the second and later ids; ids "11", empty and "42" give "11,42", and no
     * usable ids give an empty string.
     */
    private String joinPlayHistoryIds(List<EditableVideoItemData> data) {
        StringBuilder idList = new StringBuilder();
        for (EditableVideoItemData item : data) {
            String id = item.getPlayHistoryId();
            if (!TextUtils.isEmpty(id)) {
                if (!TextUtils.isEmpty(idList)) {
                    idList.append(',');
                }
                idList.append(id);
            }
        }
        return idList.toString();
    }

    /**
     * Handles the delete response; it holds the presenter weakly so that a pending request does
     * not keep a closed page alive, and it does nothing once the presenter is gone.
     */
    private static class DeleteCallback extends MTarget<EditRequestCommonResult> {
        private WeakReference<EditablePresenter> presenterRef;
        private boolean selectedOnly;
        /**
         * The items sent with the request: the excluded items in select-all mode, otherwise the
         * selected ones.
         */
        private List<EditableVideoItemData> selectedItems;

        public DeleteCallback(EditablePresenter presenter, boolean selectedOnly, List<EditableVideoItemData> selectedItems) {
            presenterRef = new WeakReference<EditablePresenter>(presenter);
            this.selectedOnly = selectedOnly;
            this.selectedItems = selectedItems;
        }

        @Override
        public void onRequestSuccess(EditRequestCommonResult data) {
            handleDeleteResult(data);
        }

        /**
         * Runs the base success handling first, then needs a non-null result whose success flag is
         * set; anything else shows the failure toast.
         */
        public void handleDeleteResult(EditRequestCommonResult result) {
            super.onRequestSuccess(result);

            EditablePresenter presenter = presenterRef.get();
            if (presenter == null) {
                return;
            }
            presenter.dismissLoading();

            if (result != null && result.success) {
                // In select-all mode the stored items are the excluded ones, so they are the only
                // items left in the list.
                if (selectedOnly) {
                    presenter.keepItems(selectedItems);
                } else {
                    presenter.removeItems(selectedItems);
                }
                ToastUtils.showShort(BaseApp.getApp().getString(R.string.delete_success));
            } else {
                ToastUtils.showShort(BaseApp.getApp().getString(R.string.delete_failed));
            }
        }

        @Override
        public void onFailure(Exception e) {
            super.onFailure(e);
            EditablePresenter presenter = presenterRef.get();
            if (presenter == null) {
                return;
            }

            // A network failure hides the dialog and shows the same toast as an unsuccessful
            // result.
            presenter.dismissLoading();
            ToastUtils.showShort(BaseApp.getApp().getString(R.string.delete_failed));
        }
    }

    /**
     * Keeps only the given items in the adapter and makes them the selection's items, then leaves
     * select-all and edit mode through the toggles, so the icon, the buttons and the refresh state
     * are reset as well.
     */
    private void keepItems(List<EditableVideoItemData> items) {
        adapter.getEditor().getItems().retainAll(items);
        adapter.getEditor().notifyDataSetChanged();
        selection.setItems(items);
        if (selection.getDefaultSelected()) {
            toggleSelectAll();
        }
        if (selection.getSelectable()) {
            toggleEditMode();
        }
    }

    /**
     * Removes the deleted items from the adapter and from the selection, then resets select-all
     * and edit mode the same way as keepItems.
     */
    private void removeItems(List<EditableVideoItemData> items) {
        adapter.getEditor().getItems().removeAll(items);
        adapter.getEditor().notifyDataSetChanged();
        selection.removeItems(items);
        if (selection.getDefaultSelected()) {
            toggleSelectAll();
        }
        if (selection.getSelectable()) {
            toggleEditMode();
        }
    }

    /**
     * In select-all mode with some items excluded, a tap does not turn select-all off but
     * re-selects every adapter item. For example, with 10 items and 2 unchecked, 8 is less than
     * 10, so the mode stays on and all 10 are selected again; in every other case the mode flips.
     */
    private void toggleSelectAll() {
        if (selection == null) {
            return;
        }

        if (!selection.getDefaultSelected() || selection.getSelectedData().size() >= selection.getAllData().size()) {
            selection.setDefaultSelected(!selection.getDefaultSelected());
        }

        if (selection.getDefaultSelected()) {
            selectAllIcon.setImageResource(R.drawable.ic_video_download_select);

            // Copies the adapter's items so that the selection receives a separate list rather
            // than the adapter's own.
            List<EditableVideoItemData> items = new ArrayList<EditableVideoItemData>(adapter.getEditor().getItems());
            if (selection != null && !items.isEmpty()) {
                selection.setItemsSelected(items, true);
            }
        } else {
            selectAllIcon.setImageResource(R.drawable.ic_video_download_unselect);
            if (selection != null) {
                selection.clearItems();
            }
        }
        adapter.getEditor().notifyDataSetChanged();
    }

    /**
     * Flips edit mode. Pull-to-refresh is disabled while editing so the list is not reloaded under
     * an active selection, and leaving edit mode clears the selection; the final notify redraws
     * the rows for the new mode.
     */
    private void toggleEditMode() {
        if (selection == null) {
            return;
        }

        selection.setSelectable(!selection.getSelectable());

        if (selection.getSelectable()) {
            editButton.setText(R.string.edit_cancel);
            activeContainer.setVisibility(View.VISIBLE);
            recyclerView.setRefreshEnable(false);
        } else {
            editButton.setText(R.string.edit);
            activeContainer.setVisibility(View.GONE);
            selection.clearItems();
            recyclerView.setRefreshEnable(true);
        }

        adapter.getEditor().notifyDataSetChanged();
    }

    @Override
    public boolean onBackPressed() {
        // While editing, the back key only leaves edit mode and is consumed.
        if (selection != null && selection.getSelectable()) {
            toggleEditMode();
            return true;
        }

        return super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Connects pull-to-refresh, load-more and retry to the list loader, which is created after the
     * adapter because it receives both the adapter manager and the selection.
     */
    private void initRecyclerView() {
        recyclerView = (PullToRefreshRecyclerView) findViewById(R.id.list_view);
        // The feed loading layout becomes the view shown in the LOADING state.
        recyclerView.setViewStateView(LayoutInflater.from(getSourceContext()).inflate(R.layout.feed_list_loading_view, null), IViewState.VIEW_STATE.LOADING);
        recyclerView.setRefreshAndLoadMoreListener(new RefreshListener() {
            @Override
            public void onRefresh() {
                listLoader.refresh();
            }

            @Override
            public void onLoadMore() {
                listLoader.loadNextPage();
            }

            @Override
            public void onRetryLoadMore() {
                listLoader.loadNextPage();
            }
        });
        adapter = createAdapter();
        listLoader = new EditableListPresenter(recyclerView, this, arguments);
        listLoader.setSelectionCallback(selection);
        listLoader.setAdapterManager(adapter);

        recyclerView.setAdapter(adapter.getAdapter());
        recyclerView.getRecyclerView().addItemDecoration(new SectionItemDecoration(getContext(), listLoader));

        // Only when the list has a default view state; it receives the same scene number that
        // getChannelScene returns.
        if (recyclerView.getDefaultViewState() != null) {
            recyclerView.getDefaultViewState().setScene(getChannelScene());
        }
    }

    /**
     * Without a "channel" argument the manager is returned with no delegates, and an unknown
     * channel falls back to the favorite adapter type. The editable delegate is added before the
     * title card delegate, and it gets the selection as its edit controller when one exists.
     */
    private DefaultAdapterManager createAdapter() {
        DefaultAdapterManager manager = new DefaultAdapterManager(this);
        String channel = arguments.getString("channel");
        if (channel == null) {
            return manager;
        }

        String adapterType = EditableAdapter.TYPE_FAVORITE;
        switch (channel) {
            case "fav":
                adapterType = EditableAdapter.TYPE_FAVORITE;
                break;
            case "history":
                adapterType = EditableAdapter.TYPE_HISTORY;
                break;
            case "later":
                adapterType = EditableAdapter.TYPE_LATER;
                break;
            default:
                break;
        }
        EditableAdapter editableAdapter = new EditableAdapter(adapterType);
        if (selection != null) {
            editableAdapter.setEditController(selection);
        }
        manager.addDelegate(editableAdapter);
        manager.addDelegate(new TitleWithButtonCardDelegate());
        return manager;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgBack) {
            if (selection != null) {
                // Turning selection off first makes onBackPressed skip its edit-mode branch, so
                // the back arrow always reaches the base back handling.
                selection.setSelectable(false);
            }
            onBackPressed();
        }
    }

    /**
     * Maps "fav", "later" and "history" to 7, 8 and 10; missing arguments or any other channel
     * give 0. initSelection compares this value with 10 to enable editing.
     */
    private int getChannelScene() {
        if (arguments != null) {
            String channelKey = arguments.getString("channel");
            if (TextUtils.equals("fav", channelKey)) {
                return 7;
            } else if (TextUtils.equals("later", channelKey)) {
                return 8;
            } else if (TextUtils.equals("history", channelKey)) {
                return 10;
            }
        }

        return 0;
    }

    /**
     * Sets uiCode from the channel; a missing or unknown channel leaves it unchanged.
     */
    void initUiCode() {
        String channelType = arguments.getString("channel");
        if (channelType == null) {
            return;
        }

        switch (channelType) {
            case "history":
                uiCode = "30000502";
                break;
            case "later":
                uiCode = "30000503";
                break;
            case "fav":
                uiCode = "30000504";
                break;
            default:
                break;
        }
    }

    @Override
    public String getUICode() {
        return uiCode;
    }

    @Override
    public void onDestroyView() {
        // Dismisses and drops the dialog before the base teardown, so that a later view gets a new
        // dialog through showLoading.
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
        super.onDestroyView();
    }

    /**
     * The layout inflated for the page; it must contain every view id that onCreateView and
     * initRecyclerView look up.
     */
    @Override
    protected int getContentView() {
        return R.layout.editable_page_layout;
    }
}
