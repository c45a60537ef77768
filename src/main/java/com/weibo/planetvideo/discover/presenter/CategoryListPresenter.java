/*
 * Drives paged loading of one discover category into a pull-to-refresh list. refresh resets the
 * page number to 1 and loads it replacing content, and loadNextPage loads the stored page; both go
 * through ApiRequests.getDiscoveryCategory. The response callback appends each card's data to the
 * adapter, sets the page title if none is shown, and stores the next page number.
 * setAdapterManager must be called before a load, since the adapter is handed to the request
 * target and used when results arrive.
 */
package com.weibo.planetvideo.discover.presenter;

import android.text.TextUtils;

import com.weibo.planetvideo.api.ApiRequests;
import com.weibo.planetvideo.api.PullRefreshTarget;
import com.weibo.planetvideo.base.LifeCycleListener;
import com.weibo.planetvideo.discover.model.CategoryList;
import com.weibo.planetvideo.discover.page.BaseListPage;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.model.CardItem;
import com.weibo.planetvideo.framework.widget.pulltorefresh.PullToRefreshRecyclerView;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.AdapterManager;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.DefaultAdapterManager;

public class CategoryListPresenter implements LifeCycleListener {

    private PullToRefreshRecyclerView recyclerView;
    private String categoryId;
    private BaseListPage titleHost;
    /**
     * Page number for the next request; starts at 1 and is replaced from each response.
     */
    private int page = 1;
    private DefaultAdapterManager adapter;
    private int pageSize;
    private StatisticsContext loader;

    public CategoryListPresenter(PullToRefreshRecyclerView recyclerView, StatisticsContext loader, String categoryId, int pageSize, BaseListPage titleHost) {
        this.recyclerView = recyclerView;
        this.loader = loader;
        this.categoryId = categoryId;
        this.titleHost = titleHost;
        this.pageSize = pageSize;
    }

    @Override
    public void refresh() {
        resetPage();
        loadPage(true);
    }

    private void resetPage() {
        this.page = 1;
    }

    @Override
    public void loadNextPage() {
        loadPage(false);
    }

    @Override
    public void setAdapterManager(DefaultAdapterManager adapter) {
        this.adapter = adapter;
    }

    /**
     * isPullToRefresh is passed to PullRefreshTarget, which receives the adapter and list; page,
     * categoryId and pageSize are read at call time.
     */
    private void loadPage(final boolean isPullToRefresh) {
        ApiRequests.getDiscoveryCategory(loader, categoryId, page, pageSize, new PullRefreshTarget<CategoryList>(adapter, recyclerView, isPullToRefresh) {
            @Override
            public void onData(final CategoryList data) {
                handleList(data);
            }


            public void handleList(final CategoryList list) {
                // A null response or null card list leaves page unchanged, so the next
                // loadNextPage requests the same page again.
                if (list == null || list.data == null) return;
                // The server's page number drives paging: a response with page 3 makes the next
                // request ask for page 4.
                CategoryListPresenter.this.page = list.page + 1;
                // The category name is used only when the host shows no title yet, so a title
                // already set is kept across pages.
                if (TextUtils.isEmpty(CategoryListPresenter.this.titleHost.getTitle())) {
                    CategoryListPresenter.this.titleHost.setTitle(list.category_name);
                }
                AdapterManager.Editor editor = CategoryListPresenter.this.adapter.getEditor();
                // Cards that are null or have null data are skipped; the rest are added as their
                // raw data object, in response order.
                for (CardItem item : list.data) {
                    Object itemData = item == null ? null : item.data;
                    if (itemData != null) {
                        CategoryListPresenter.this.adapter.getEditor().add(itemData);
                    }
                }
                editor.notifyDataSetChanged();
            }

            // Since page was set to list.page + 1, this is false only when the response page is -1
            // or lower; for example page -1 gives 0 and stops paging, page 0 gives 1 and
            // continues.
            @Override
            public boolean hasMore() {
                return CategoryListPresenter.this.page > 0;
            }
        });
    }
}
