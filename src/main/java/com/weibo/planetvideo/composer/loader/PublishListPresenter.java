/*
 * Loads the user's publish management list page by page into a pull-to-refresh recycler. A refresh
 * rebuilds the whole list as an uploading section (server uploaded_video items plus local active
 * and user drafts) followed by a published section; a next page only appends published_video
 * items. The next cursor comes from the published_video section, and paging continues only while
 * it is above zero. A failed refresh falls back to the last good result, then to local drafts,
 * then to the error state. setAdapterManager must be called before any response arrives, since the
 * callbacks use the adapter directly.
 */
package com.weibo.planetvideo.composer.loader;

import com.weibo.planetvideo.api.ApiRequests;
import com.weibo.planetvideo.base.LifeCycleListener;
import com.weibo.planetvideo.composer.model.PublishListInfo;
import com.weibo.planetvideo.composer.send.job.DraftManager;
import com.weibo.planetvideo.composer.send.data.Draft;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.common.network.target.MTarget;
import com.weibo.planetvideo.framework.widget.pulltorefresh.PullToRefreshRecyclerView;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.AdapterManager;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.DefaultAdapterManager;

import java.util.ArrayList;
import java.util.List;

public class PublishListPresenter implements LifeCycleListener {

    private PullToRefreshRecyclerView recyclerView;
    private DefaultAdapterManager listAdapter;
    private StatisticsContext page;

    /**
     * 0 asks for the first page; after each response it holds that page's next_cursor, or -1 when
     * no published section came back.
     */
    private long cursor = 0;
    /**
     * Result of the last successful refresh, kept to redraw the list when a later refresh fails.
     */
    private List<PublishListInfo> publishedList;

    public PublishListPresenter(PullToRefreshRecyclerView recycler, StatisticsContext page) {
        recyclerView = recycler;
        this.page = page;
    }

    @Override
    public void setAdapterManager(DefaultAdapterManager adapterManager) {
        listAdapter = adapterManager;
    }

    @Override
    public void refresh() {
        cursor = 0;
        loadPage(true);
    }

    @Override
    public void loadNextPage() {
        loadPage(false);
    }

    private void loadPage(boolean refresh) {
        ApiRequests.getPublishManagement(page, cursor, refresh,  new MTarget<List<PublishListInfo>>() {
            @Override
            public void onRequestSuccess(List<PublishListInfo> result) {
                onPublishListLoaded(result);
            }

            public void onPublishListLoaded(List<PublishListInfo> result) {
                if (refresh) {
                    publishedList = result;
                }
                // Also runs on the cached replay after a failed refresh, restoring the cursor of
                // the last good result.
                cursor = findNextCursor(result);
                if (refresh) {
                    List<Object> uploadItems = buildUploadingList(result);
                    List<Object> publishItems = buildPublishedList(result, true);
                    // With neither server items nor drafts only the empty view is shown; the
                    // adapter and the paging footer are left as they are.
                    if (uploadItems.isEmpty() && publishItems.isEmpty()) {
                        recyclerView.setEmpty();
                        return;
                    }
                    listAdapter.getEditor().clear();
                    listAdapter.getEditor().addAll(uploadItems);
                    listAdapter.getEditor().addAll(publishItems);
                    listAdapter.getEditor().notifyDataSetChanged();
                } else {
                    List<Object> items = buildPublishedList(result, false);
                    listAdapter.getEditor().addAll(items);
                    listAdapter.getEditor().notifyDataSetChanged();
                }
                recyclerView.setNormal();
                // A next_cursor of 0, or -1 from a missing published section, ends paging with the
                // no-more-data footer.
                if (hasMorePages()) {
                    recyclerView.startLoadingMore();
                } else {
                    recyclerView.showNoMoreData();
                    if (listAdapter != null) {
                        AdapterManager.Editor<Object> editor = listAdapter.getEditor();
                        if (editor != null && editor.getItems() != null && !editor.getItems().isEmpty()) {
                            recyclerView.showNoMoreData();
                        }
                    }

                }
            }

            @Override
            public void onFailure(Exception e) {
                if (refresh) {
                    // Replays the cached result as though it had just loaded.
                    if (publishedList != null) {
                        onPublishListLoaded(publishedList);
                        return;
                    }
                    List<Object> drafts = new ArrayList<>();
                    drafts.addAll(DraftManager.getInstance().getActiveDrafts());
                    drafts.addAll(DraftManager.getInstance().getUserDrafts());
                    if (drafts.isEmpty()) {
                        recyclerView.setLoadError();
                    } else {
                        listAdapter.getEditor().clear();
                        listAdapter.getEditor().addAll(drafts);
                        listAdapter.getEditor().notifyDataSetChanged();
                        recyclerView.setNormal();
                    }
                } else {
                    // The cursor was not changed, so a retried load-more asks for the same page.
                    recyclerView.resetLoadMore();
                }
            }

            @Override
            public void onFinish() {
                // Stops the refresh indicator once the request ends.
                recyclerView.stopRefreshing();
            }

            private long findNextCursor(List<PublishListInfo> result) {
                // Only the first published_video section's cursor counts.
                for (PublishListInfo info : result) {
                    if ("published_video".equals(info.type)) {
                        return info.next_cursor;
                    }
                }
                return -1;
            }

            private boolean hasMorePages() {
                return cursor > 0;
            }
        });
    }

    private List<Object> buildUploadingList(List<PublishListInfo> result) {
        List<Object> uploadItems = new ArrayList<>();
        for (PublishListInfo info : result) {
            if ("uploaded_video".equals(info.type)) {
                uploadItems.addAll(info.data);
            }
        }
        uploadItems.addAll(DraftManager.getInstance().getActiveDrafts());
        uploadItems.addAll(DraftManager.getInstance().getUserDrafts());
        if (uploadItems.size() > 0) {
            // The header goes in front only when there is at least one item, so an empty section
            // gets no header.
            uploadItems.add(0, "正在上传");
        }
        return uploadItems;
    }

    private List<Object> buildPublishedList(List<PublishListInfo> result, boolean includeTitle) {
        List<Object> publishItems = new ArrayList<>();
        for (PublishListInfo info : result) {
            if ("published_video".equals(info.type)) {
                publishItems.addAll(info.data);
            }
        }
        // Title only on refresh, since an appended page continues the section already headed.
        if (includeTitle && publishItems.size() > 0) {
            publishItems.add(0, "已发布");
        }
        return publishItems;
    }

    /**
     * Finds the draft by equality among the adapter's items and asks for a partial rebind with the
     * progress payload instead of a full rebind.
     */
    public void onDraftProgress(Draft draft) {
        List<Object> items = listAdapter.getEditor().getItems();
        int pos = items.indexOf(draft);
        listAdapter.getEditor().notifyItemChangedWithPayload(pos, "progress");
    }

}
