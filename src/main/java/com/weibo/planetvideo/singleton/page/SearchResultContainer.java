/*
 * Shows search results as a tabbed pager inside this layout. search() requests the result tabs for
 * a keyword and shows a loading view while it waits. On success it builds one PlainPageFragment
 * per tab plus a bar of titles. bind() must run before search(), because the request uses the
 * bound page's context and success is reported to the bound listener. A failed or unusable
 * response turns the loading view into an error view that searches the same keyword again when
 * tapped. The pager adapter built for a result is shared by the navigator, isCurrentPage and the
 * page change listener.
 */
package com.weibo.planetvideo.singleton.page;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.sina.weibo.utils.AppLog;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.api.ApiRequests;
import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.base.BasePageFragment;
import com.weibo.planetvideo.feed.adapter.EntityPagerAdapter;
import com.weibo.planetvideo.feed.model.ViewPagerFragmentsEntity;
import com.weibo.planetvideo.feed.model.star.CardListWrapper;
import com.weibo.planetvideo.framework.common.network.target.MTarget;
import com.weibo.planetvideo.framework.common.network.target.Target;
import com.weibo.planetvideo.framework.statistics.StackStatisticsInfo;
import com.weibo.planetvideo.framework.utils.KeyboardUtils;
import com.weibo.planetvideo.framework.widget.pulltorefresh.DefaultViewState;
import com.weibo.planetvideo.framework.widget.pulltorefresh.impl.IViewState;
import com.weibo.planetvideo.singleton.fragment.PlainPageFragment;
import com.weibo.planetvideo.singleton.model.SearchHeader;
import com.weibo.planetvideo.utils.BundleUtil;
import com.weibo.planetvideo.widgets.magicindicator.MagicIndicator;
import com.weibo.planetvideo.widgets.magicindicator.MagicIndicatorHelper;
import com.weibo.planetvideo.widgets.magicindicator.buildins.commonnavigator.CommonNavigator;
import com.weibo.planetvideo.widgets.magicindicator.buildins.commonnavigator.abs.NavigatorAdapter;
import com.weibo.planetvideo.widgets.magicindicator.buildins.commonnavigator.abs.PagerIndicator;
import com.weibo.planetvideo.widgets.magicindicator.buildins.commonnavigator.abs.PagerTitleView;
import com.weibo.planetvideo.widgets.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import com.weibo.planetvideo.widgets.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 搜索结果容器视图
 */
public class SearchResultContainer extends LinearLayout {

    /**
     * Filled in initViews and used by the loading and result visibility switches.
     */
    private ViewPager viewPager;
    private MagicIndicator indicator;
    /**
     * Looked up with the same id as indicator, so both fields refer to the same view.
     */
    private View navigatorView;
    /**
     * Null until the first successful result; it is replaced on each new result.
     */
    private EntityPagerAdapter pagerAdapter;
    private DefaultViewState loadingView;
    private AbsPage page;
    private ResultListener listener;
    /**
     * Kept so the previous listener can be removed when a new adapter is set.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    public SearchResultContainer(Context context) {
        super(context);
    }

    public SearchResultContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must be called before search(), or the request and the success callback run on null fields.
     */
    public void bind(AbsPage page, ResultListener listener) {
        this.page = page;
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The loading view is looked up before the others. Each method only reads its own views.
        initLoadingView();
        initViews();
    }

    private void initViews() {
        viewPager = findViewById(R.id.search_result_viewpager);
        indicator = findViewById(R.id.search_navigator);
        navigatorView = findViewById(R.id.search_navigator);
    }

    private void initLoadingView() {
        loadingView = findViewById(R.id.loading_view);
        // setSelfView supplies the layout shown in the LOADING state of the loading view.
        loadingView.setScene(12);
        loadingView.setSelfView(LayoutInflater.from(getContext()).inflate(R.layout.feed_list_loading_view, null), IViewState.VIEW_STATE.LOADING);
    }

    private void showLoading() {
        setVisibility(VISIBLE);
        loadingView.setVisibility(VISIBLE);
        loadingView.showLoading();
        indicator.setVisibility(GONE);
        navigatorView.setVisibility(GONE);
        viewPager.setVisibility(GONE);
        // Clears any retry listener left by a past failure, so taps during loading do nothing.
        loadingView.setOnClickListener(null);
    }

    private void showResults() {
        setVisibility(VISIBLE);
        loadingView.setVisibility(GONE);
        indicator.setVisibility(VISIBLE);
        navigatorView.setVisibility(VISIBLE);
        viewPager.setVisibility(VISIBLE);
    }

    /**
     * Each call starts a new request. The loading view stays up until handleResult or onFailure
     * runs for that keyword.
     */
    public void search(final String keyword) {
        showLoading();
        MTarget target = new MTarget<CardListWrapper>() {
            @Override
            public void onRequestSuccess(CardListWrapper response) {
                handleResult(response);
            }

            @Override
            public void onFailure(Exception reason) {
                loadingView.showError();
                // tapping the error view retries the search
                loadingView.setOnClickListener(v -> {
                    retrySearch(keyword, v);
                });
            }

            private void retrySearch(String keyword, View v) {
                SearchResultContainer.this.search(keyword);
            }

            // The first card's data must be a List of headers. An empty card list, or data of any
            // other kind, goes to the error path. An empty header list still shows the result
            // area, just with no tabs.
            public void handleResult(CardListWrapper data) {
                if (data.data.size() > 0) {
                    Object result = data.data.get(0).data;
                    if (result instanceof List) {
                        showResults();
                        for (SearchHeader header : (List<SearchHeader>) result) {
                            // Every header gets the searched keyword as its key, so each tab
                            // requests results for that keyword whatever the server sent.
                            header.key = keyword;
                        }
                        setupPages((List<SearchHeader>) result);
                        // The listener is called even when setupPages returns early because the
                        // fragment is detached.
                        listener.onResult();
                    } else {
                        onFailure(new Exception());
                    }
                } else {
                    onFailure(new Exception());
                }
            }
        };
        // The raw Target cast lets the typed MTarget be passed to doSearchHeader.
        ApiRequests.doSearchHeader(page.getWeiboContext(), keyword, (Target) target);
    }

    private void setupPages(List<SearchHeader> headers) {
        // Fragment.getChildFragmentManager throws IllegalStateException on a fragment with no
        // host, so a result that arrives after the page is detached is dropped.
        if (!(page.getFragment().isAdded())) return;
        pagerAdapter = new EntityPagerAdapter(page.getFragment().getChildFragmentManager());
        List<ViewPagerFragmentsEntity> tabEntities = new ArrayList<>();
        for (SearchHeader header : headers) {
            tabEntities.add(createPageEntity(header));
        }
        pagerAdapter.setEntities(tabEntities);
        // Keeps up to three pages on each side of the current one alive, so switching nearby tabs
        // does not rebuild them.
        viewPager.setOffscreenPageLimit(3);
        setTabAdapter(pagerAdapter);
    }

    /**
     * Each tab's fragment gets a GET request on a fixed search path. The header type and keyword
     * go as a JSON string in "extra", and the page's statistics arguments are merged in.
     */
    private ViewPagerFragmentsEntity createPageEntity(SearchHeader header) {
        Bundle args;

        Bundle config = new Bundle();
        config.putInt("type", header.type);
        config.putString("content", header.key);
        JSONObject json = BundleUtil.bundleToJson(config);
        args = new Bundle();
        args.putString("path", "api/search/do_search_all");
        args.putString("method", "GET");
        args.putString("extra", json.toString());
        args.putAll(getStatisticsInfoArgs());
        Fragment fragment = PlainPageFragment.newInstance(args);
        // the tab title carries the result count after a comma, split again by the navigator
        String extrasText = "";
        if (header.count > 0) {
            // Example: count 5 gives ",5", count 150 gives ",99+", and a count of 0 or less adds
            // nothing, so the title is the text alone.
            extrasText += "," + (header.count > 99 ? "99+" : header.count + "");
        }
        return new ViewPagerFragmentsEntity(fragment, header.text + extrasText);
    }

    /**
     * The old listener is removed first so repeated searches do not stack listeners that hold on
     * to old adapters.
     */
    private void setTabAdapter(final EntityPagerAdapter adapter) {
        viewPager.setAdapter(adapter);
        if (pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            // Starts at 0 to match setCurrentItem(0) below.
            private int currentPosition = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The page being left is marked not visible and hidden, and the new one is marked
                // visible and shown. The order lets the old page stop before the new one starts.
                Fragment current = adapter.getItem(position);
                Fragment last = adapter.getItem(currentPosition);
                last.setUserVisibleHint(false);
                current.setUserVisibleHint(true);
                last.onHiddenChanged(true);
                current.onHiddenChanged(false);
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setCurrentItem(0);
        setupNavigator();
    }

    private void setupNavigator() {
        CommonNavigator navigator = new CommonNavigator(page.getWeiboContext().getSourceContext());
        // In adjust mode the titles share the bar's width.
        navigator.setAdjustMode(true);
        navigator.setAdapter(new NavigatorAdapter() {
            @Override
            public int getCount() {
                // Reads the field rather than a captured adapter, so it always reflects the latest
                // result.
                return pagerAdapter.getCount();
            }

            @Override
            public PagerTitleView getTitleView(Context context, final int index) {
                CommonPagerTitleView titleView = new CommonPagerTitleView(context);
                // Concatenation turns the CharSequence title into a String that can be split.
                String text = "" + pagerAdapter.getPageTitle(index);
                View cell = LayoutInflater.from(context).inflate(R.layout.item_profile_tab, null);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.CENTER_VERTICAL;
                titleView.setContentView(cell, params);
                TextView titleText = (TextView) cell.findViewById(R.id.tv_item_profile_tab_label);
                titleText.setTextColor(getResources().getColor(R.color.c_393a40));
                titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                TextView countText = (TextView) cell.findViewById(R.id.tv_item_profile_tab_count);
                countText.setTextColor(getResources().getColor(R.color.c_a1a1a6));
                countText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                if (!TextUtils.isEmpty(text)) {
                    String[] split = text.split(",");
                    // Example: "text,99+" puts "text" in the title and "99+" in the count view. A
                    // title with no comma fills only the title, and the count view keeps its
                    // layout text.
                    if (split.length >= 2) {
                        titleText.setText(split[0]);
                        countText.setText(split[1]);
                    } else {
                        titleText.setText(split[0]);
                    }
                }
                titleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {

                    @Override
                    public void onSelected(int index, int totalCount) {
                        // The selected tab is dark and bold, and a deselected tab goes back to
                        // grey with normal weight.
                        titleText.setTextColor(getContext().getResources().getColor(R.color.c_222222));
                        titleText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    }

                    @Override
                    public void onLeave(int index, int totalCount, float percent, boolean leftToRight) {

                    }

                    @Override
                    public void onEnter(int index, int totalCount, float percent, boolean leftToRight) {

                    }

                    @Override
                    public void onDeselected(int index, int totalCount) {
                        titleText.setTextColor(getContext().getResources().getColor(R.color.c_828282));
                        titleText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    }
                });
                // Tapping a title moves the pager, and the indicator follows through the binding
                // made below.
                titleView.setOnClickListener(v -> {
                    selectItem(index, v);
                });
                return titleView;
            }

            private void selectItem(int index, View v) {
                viewPager.setCurrentItem(index);
            }

            @Override
            public PagerIndicator getIndicator(Context context) {
                // A 2dp by 30dp rounded line in fixed width mode. Its start edge accelerates and
                // its end edge decelerates, so the line stretches while moving between tabs.
                LinePagerIndicator lineIndicator = new LinePagerIndicator(context);
                lineIndicator.setLineHeight(KeyboardUtils.dpToPx(2));
                lineIndicator.setLineWidth(KeyboardUtils.dpToPx(30));
                lineIndicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                lineIndicator.setRoundRadius(KeyboardUtils.dpToPx(1.5f));
                lineIndicator.setStartInterpolator(new AccelerateInterpolator());
                lineIndicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                lineIndicator.setColors(getContext().getResources().getColor(R.color.c_ff4f54));
                return lineIndicator;
            }
        });
        indicator.setNavigator(navigator);
        // Title views exist only after setNavigator, so the container is read after that call and
        // may still be null.
        LinearLayout titleContainer = navigator.getTitleContainer();
        if (titleContainer != null) {
            titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            // A no-argument ColorDrawable is transparent and has no intrinsic width, so overriding
            // the width turns it into a 1dp gap between titles.
            titleContainer.setDividerDrawable(new ColorDrawable() {
                @Override
                public int getIntrinsicWidth() {
                    return KeyboardUtils.dpToPx(1);
                }
            });
        }
        MagicIndicatorHelper.bind(indicator, viewPager);
    }

    /**
     * Compares by identity with the adapter item at the current index. It needs a result to have
     * been set up, since pagerAdapter is assigned only in setupPages.
     */
    public boolean isCurrentPage(BasePageFragment page) {
        return page == pagerAdapter.getItem(viewPager.getCurrentItem());
    }

    public void setCurrentItem(int index) {
        viewPager.setCurrentItem(index);
    }

    /**
     * 获取统计信息参数
     */
    public Bundle getStatisticsInfoArgs() {
        if (page == null) {
            return new Bundle();
        }
        StackStatisticsInfo lastStackStatisticsInfo = page.getLastStatisticsInfo();
        Bundle args = new Bundle();
        if (lastStackStatisticsInfo != null) {
            args.putSerializable("key_statisticsInfo", lastStackStatisticsInfo);
            AppLog.debug("lastStackStatisticsInfo", lastStackStatisticsInfo.getInfo().toString());
        }
        return args;
    }

    /**
     * Called after a successful search response has been turned into tabs.
     */
    public interface ResultListener {
        void onResult();
    }
}
