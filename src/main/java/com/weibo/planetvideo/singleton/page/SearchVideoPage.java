/*
 * Shows video search results as a card list with a drop-down filter bar as its header. The bar is
 * inflated empty in createHeaderView and filled once, when showCardListInfo receives header type 1
 * carrying a SearchVideoFilter. Each filter choice is stored in searchParams, which are passed to
 * restoreState before the list is refreshed, so later loads carry every filter chosen so far. The
 * page registers itself as its own card-list callback in onCreateView.
 */
package com.weibo.planetvideo.singleton.page;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.squareup.otto.Subscribe;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.card.CardList;
import com.weibo.planetvideo.card.CardListInfo;
import com.weibo.planetvideo.card.FilterColumns;
import com.weibo.planetvideo.card.SearchVideoFilter;
import com.weibo.planetvideo.card.view.DropDownMenu;
import com.weibo.planetvideo.card.view.VerticalFilterView;
import com.weibo.planetvideo.feed.cardlist.CardListListener;
import com.weibo.planetvideo.feed.page.NoAnimationFeedPage;
import com.weibo.planetvideo.framework.base.BaseFragment;
import com.weibo.planetvideo.framework.utils.DimenUtils;
import com.weibo.planetvideo.interaction.event.SwitchEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索视频结果页
 */
public class SearchVideoPage extends NoAnimationFeedPage implements VerticalFilterView.OnFilterSelectedListener, CardListListener {

    private DropDownMenu filterMenu;
    /**
     * Accumulates filter values across selections; a later value for the same param replaces the
     * earlier one, and keys are never removed here.
     */
    private Bundle searchParams = new Bundle();


    public SearchVideoPage(BaseFragment fragment) {
        super(fragment);
    }

    @Override
    public void onCreateView(Context context) {
        super.onCreateView(context);
        setCallback(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (filterMenu != null) {
            // Closes an open drop-down so it is not left showing when the page returns.
            filterMenu.closeMenu();
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_search_result_cardlist;
    }

    @Override
    protected View createHeaderView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent and kept in filterMenu so setupFilterMenu can fill it later.
        filterMenu = (DropDownMenu) inflater.inflate(R.layout.layout_search_video_filter_menu, null, false);
        return filterMenu;
    }

    @Override
    public void showCardListInfo(CardListInfo cardListInfo) {
        if (cardListInfo == null) {
            return;
        }
        Object headerData = cardListInfo.headerData;
        // Only header type 1 is handled, and its data is cast to SearchVideoFilter; other header
        // types are ignored.
        if (cardListInfo.headerType == 1) {
            SearchVideoFilter searchVideoFilter = (SearchVideoFilter)headerData;
            if (searchVideoFilter == null) {
                return;
            }
            setupFilterMenu(searchVideoFilter.getFilterColumns());
        }
    }

    private void setupFilterMenu(List<FilterColumns> columns) {
        if (filterMenu == null) {
            return;
        }

        if (columns == null || columns.isEmpty()) {
            filterMenu.setVisibility(View.GONE);
            return;
        }

        // A visible menu means it was already built, so later card-list info does not rebuild it
        // or shift the list again.
        if (filterMenu.getVisibility() == View.VISIBLE) {
            return;
        }

        filterMenu.setVisibility(View.VISIBLE);

        //adjust list view layout for filters
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) listView.getLayoutParams();
        layoutParams.topMargin = DimenUtils.dpToPx(42.0F);
        setListLayoutParams(layoutParams);

        List<String> columuTitles = new ArrayList<>();
        List<View> menuViews = new ArrayList<>();

        for (FilterColumns columnsItem : columns) {
            // Columns with no items are skipped; each remaining column's tab is titled with its
            // first item's description.
            if (columnsItem == null || columnsItem.getFilterItem() == null || columnsItem.getFilterItem().isEmpty()) {
                continue;
            }
            FilterColumns.FilterItem item = columnsItem.getFilterItem().get(0);
            VerticalFilterView menuView = new VerticalFilterView(getContext());
            menuView.setData(columnsItem, this);
            menuViews.add(menuView);
            columuTitles.add(item.getDesc());
        }
        filterMenu.setDropDownMenu(columuTitles, menuViews);
    }


    /**
     * do filter call back
     */
    @Override
    public void onFilterSelected(String desc, String param, String value, boolean isSelected) {
        if (filterMenu != null) {
            filterMenu.setTabText(desc, isSelected);
            filterMenu.closeMenu();
        }

        // A value is stored only when both param and value are non-empty, but the tab text still
        // changes and the menu still closes.
        if (!TextUtils.isEmpty(param) && !TextUtils.isEmpty(value)) {
            searchParams.putString(param, value);
        }

        // With at least one stored filter the list reloads; e.g. choosing param "sort" with value
        // "time" passes {sort=time} to restoreState before refresh.
        if (!searchParams.isEmpty()) {
            restoreState(searchParams);
            refresh();
        }
    }


    @Override
    @Subscribe
    public void detectCardlistVideo(SwitchEvent event) {
        // Re-declared only to carry @Subscribe on this class; the work is the parent's.
        super.detectCardlistVideo(event);
    }

    @Override
    public int getLoadingScene() {
        return 12;
    }

    @Override
    public void showCardList(CardList cardList) {

    }

    @Override
    public String getUICode() {
        return "30000482";
    }

    @Override
    public void clearCards() {

    }
}
