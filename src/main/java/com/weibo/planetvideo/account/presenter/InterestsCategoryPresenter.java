/*
 * Loads pages of interest categories from the server into a list adapter and keeps a next button
 * in step with how many of them arrive checked. refresh clears the counters and asks for the first
 * page with offset 0, and its answer replaces the list; loadNextPage asks again with the cursor
 * from the last answer. Each answer replaces the header, cursor and minimum count, appends its
 * categories, rebinds the header view and recomputes the button. setAdapterManager must be called
 * before any answer arrives, because the callback edits the adapter directly.
 */
package com.weibo.planetvideo.account.presenter;

import com.weibo.planetvideo.account.models.InterestsCategory;
import com.weibo.planetvideo.account.models.InterestsCategoryEntry;
import com.weibo.planetvideo.account.models.TwoLineHeader;
import com.weibo.planetvideo.api.ApiRequests;
import com.weibo.planetvideo.base.LifeCycleListener;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.common.network.target.MTarget;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.AdapterManager;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.DefaultAdapterManager;

import java.util.List;

public class InterestsCategoryPresenter implements LifeCycleListener {
    private com.weibo.planetvideo.account.login.InterestsCategoryPresenter view;

    private DefaultAdapterManager adapter;
    private TwoLineHeader header;

    private long page = 1;

    /**
     * Cursor sent with each request; every answer overwrites it with its own cursor, so it holds
     * the position of the next page.
     */
    private long offset = 0;

    /**
     * Running count of categories that arrived checked, summed over every page since the last
     * refresh; nothing in this class changes it when the user taps a row.
     */
    int selectedCount = 0;

    private int minSelectionCount;

    private StatisticsContext context;

    public InterestsCategoryPresenter(StatisticsContext context, com.weibo.planetvideo.account.login.InterestsCategoryPresenter view) {
        this.view = view;
        this.context = context;
    }

    @Override
    public void refresh() {
        reset();
        loadMore(true);
    }

    /**
     * Runs before the first-page request, so the request goes out with offset 0 and the checked
     * count starts from zero.
     */
    private void reset() {
        page = 1;
        offset = 0;
        selectedCount = 0;
    }

    @Override
    public void loadNextPage() {
        // A cursor of 0 in the last answer means no page follows it.
        if (offset > 0) {
            loadMore(false);
        }
    }

    @Override
    public void setAdapterManager(DefaultAdapterManager adapter) {

        this.adapter = adapter;
    }

    private void loadMore(boolean refresh) {
        fetchCategories(refresh);

    }

    private void fetchCategories(final boolean refresh) {
        ApiRequests.getFreshUserInterests(context, offset, new MTarget<InterestsCategoryEntry>() {
            @Override
            public void onRequestSuccess(InterestsCategoryEntry o) {
                handleEntry(o);

            }

            public void handleEntry(InterestsCategoryEntry entry) {
                super.onRequestSuccess(entry);
                view.showContentState();
                header = entry.header;
                offset = entry.cursor;
                minSelectionCount = entry.minimumSelectionCount;
                List<InterestsCategory> categories = entry.list;

                AdapterManager.Editor editor = adapter.getEditor();
                // Only a refresh drops the old rows; a next-page answer is appended after them.
                if (refresh) {
                    editor.clear();
                }

                for (InterestsCategory category : categories) {
                    adapter.getEditor().add(category);
                    if (category.isChecked) {
                        selectedCount++;
                    }
                }
                editor.notifyDataSetChanged();

                // The select-all checkbox is turned off in this header before it is bound to the
                // view.
                header.isShowChbAll = false;
                view.getHeaderView().bindHeader(header);

                // Example: minimum 3 with two checked categories so far gives 2 < 3, so the button
                // is disabled and its text asks for at least 3; a third checked category on a
                // later page enables it.
                if (selectedCount >= minSelectionCount) {
                    view.getNextButton().setEnabled(true);
                    view.getNextButton().setText("下一步");
                } else {
                    view.getNextButton().setText("至少选择" + minSelectionCount + "个");
                    view.getNextButton().setEnabled(false);
                }
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                view.showEmptyState();
            }

            @Override
            public void onStart() {
                super.onStart();
                view.showLoadingState();
            }
        });
    }
}
