/*
 * Layout that shows search results as tabbed list pages, using a view-state widget, a ViewPager
 * and a MagicIndicator tab strip found after inflation. bind must supply the host page and
 * listener before loadSearchResult runs. That method shows loading and requests the search header.
 * On success it turns the first card's data into SearchHeader items, builds one ListPageFragment
 * per item, installs the adapter and tab navigator, and notifies the listener. Empty data or a
 * failed request shows an error view that retries on click. Tab titles travel as "name,count"
 * strings from createPageEntity to the navigator's title views.
 */
package com.weibo.planetvideo.singleton.page;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.reflect.TypeToken;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.api.ApiRequests;
import com.weibo.planetvideo.base.BasePageFragment;
import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.feed.adapter.EntityPagerAdapter;
import com.weibo.planetvideo.feed.model.ViewPagerFragmentsEntity;
import com.weibo.planetvideo.feed.model.star.CardListWrapper;
import com.weibo.planetvideo.framework.common.network.target.MTarget;
import com.weibo.planetvideo.framework.utils.DimenUtils;
import com.weibo.planetvideo.framework.utils.GsonUtils;
import com.weibo.planetvideo.framework.widget.pulltorefresh.DefaultViewState;
import com.weibo.planetvideo.framework.widget.pulltorefresh.impl.IViewState;
import com.weibo.planetvideo.singleton.fragment.ListPageFragment;
import com.weibo.planetvideo.singleton.model.SearchHeader;
import com.weibo.planetvideo.widgets.magicindicator.MagicIndicator;
import com.weibo.planetvideo.widgets.magicindicator.MagicIndicatorHelper;
import com.weibo.planetvideo.widgets.magicindicator.buildins.commonnavigator.CommonNavigator;
import com.weibo.planetvideo.widgets.magicindicator.buildins.commonnavigator.abs.NavigatorAdapter;
import com.weibo.planetvideo.widgets.magicindicator.buildins.commonnavigator.abs.PagerIndicator;
import com.weibo.planetvideo.widgets.magicindicator.buildins.commonnavigator.abs.PagerTitleView;
import com.weibo.planetvideo.widgets.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import com.weibo.planetvideo.widgets.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SearchResultPage extends LinearLayout {

    /**
     * Shows the loading and error states, and is hidden once content is shown.
     */
    private DefaultViewState viewState;
    /**
     * Set by bind, and it supplies the request context, the child fragment manager and the
     * navigator's context.
     */
    private AbsPage host;
    private ViewPager viewPager;
    private MagicIndicator magicIndicator;
    private View indicatorView;
    private LoadListener loadListener;
    /**
     * Null until the first successful load, and both the navigator and isCurrentPage read it.
     */
    private EntityPagerAdapter adapter;
    /**
     * Kept so a later load can remove the previous listener before adding a new one.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    public SearchResultPage(@NonNull Context context) {
        super(context);
    }

    public SearchResultPage(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    private void setTabAdapter(final EntityPagerAdapter adapter) {
        this.viewPager.setAdapter(adapter);
        // Removing the old listener first stops listeners from earlier loads piling up on the same
        // pager.
        this.viewPager.removeOnPageChangeListener(this.pageChangeListener);
        this.pageChangeListener = new ViewPager.OnPageChangeListener() {
            // Starts at 0, matching setCurrentItem(0) below.
            private int currentPosition;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Hides the page being left and shows the new one, then records the position:
                // moving from tab 0 to tab 2 gives item 0 setUserVisibleHint(false) and
                // onHiddenChanged(true), and item 2 the reverse.
                Fragment fragment = adapter.getItem(position), currentFragment = adapter.getItem(currentPosition);
                currentFragment.setUserVisibleHint(false);
                fragment.setUserVisibleHint(true);
                currentFragment.onHiddenChanged(true);
                fragment.onHiddenChanged(false);
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        this.viewPager.addOnPageChangeListener(this.pageChangeListener);
        this.viewPager.setCurrentItem(0);
        // initNavigator reads the adapter field, which setupPages assigns before calling here.
        this.initNavigator();
    }

    @Override
    protected void onFinishInflate() {
        // Children can only be looked up once inflation has finished, so all setup happens here.
        super.onFinishInflate();
        this.initViewState();
        this.initViews();
    }

    /**
     * Works only after inflation, since viewPager is found in onFinishInflate.
     */
    public void setCurrentItem(int pos) {
        this.viewPager.setCurrentItem(pos);
    }

    private void initViewState() {
        this.viewState = this.findViewById(R.id.view_state);
        this.viewState.setScene(12);
        // A custom layout replaces the view-state widget's loading view.
        View loadingView = LayoutInflater.from(this.getContext()).inflate(R.layout.v5_search_result_content_loading, null);
        this.viewState.setSelfView(loadingView, IViewState.VIEW_STATE.LOADING);
    }

    private void initViews() {
        viewPager = this.findViewById(R.id.viewpager_search_result);
        magicIndicator = this.findViewById(R.id.magic_indicator_search_result);
        // Uses the same id as the line above, so indicatorView and magicIndicator refer to the
        // same view.
        indicatorView = this.findViewById(R.id.magic_indicator_search_result);
    }

    private void initNavigator() {
        // Takes its context from host, so bind must have run first.
        final CommonNavigator commonNavigator = new CommonNavigator(host.getWeiboContext().getSourceContext());
        commonNavigator.setAdapter(new NavigatorAdapter() {

            @Override
            public int getCount() {
                return adapter.getCount();
            }

            @Override
            public PagerTitleView getTitleView(Context context, final int index) {
                CommonPagerTitleView commonPagerTitleView = new CommonPagerTitleView(context);
                // Concatenation turns the CharSequence title into a String for splitting.
                String titleStr = adapter.getPageTitle(index) + "";
                View customLayout = LayoutInflater.from(context).inflate(R.layout.v5_item_tab_common, null);
                FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                contentParams.gravity = Gravity.CENTER_VERTICAL;
                commonPagerTitleView.setContentView(customLayout, contentParams);
                final TextView tvTitle = customLayout.findViewById(R.id.tv_title);
                final TextView tvSubtitle = customLayout.findViewById(R.id.tv_subtitle);

                // 标题格式为 "名称,数量"
                if (!TextUtils.isEmpty(titleStr)) {
                    // "Videos,99+" gives title "Videos" and subtitle "99+", and a title without a
                    // comma sets only the main text.
                    String[] strs = titleStr.split(",");
                    if (strs.length >= 2) {
                        tvTitle.setText(strs[0]);
                        tvSubtitle.setText(strs[1]);
                    } else {
                        tvTitle.setText(strs[0]);
                    }
                }

                // Only the main title changes on selection: white and bold when selected, normal
                // color and weight otherwise.
                commonPagerTitleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {

                    @Override
                    public void onDeselected(int index, int totalCount) {
                        tvTitle.setTextColor(getContext().getResources().getColor(R.color.color_normal));
                        tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    }

                    @Override
                    public void onSelected(int index, int totalCount) {
                        tvTitle.setTextColor(getContext().getResources().getColor(R.color.color_white));
                        tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    }

                    @Override
                    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {

                    }

                    @Override
                    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {

                    }
                });

                // Tapping a tab moves the pager, and the indicator follows through the binding set
                // up below.
                commonPagerTitleView.setOnClickListener(view -> {
                    viewPager.setCurrentItem(index);
                });

                return commonPagerTitleView;
            }

            @Override
            public PagerIndicator getIndicator(Context context) {
                // Fixed-width mode draws a 12dp by 2dp rounded line that accelerates as it leaves
                // a tab and decelerates as it arrives.
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setLineHeight(DimenUtils.dpToPx(2.0f));
                indicator.setLineWidth(DimenUtils.dpToPx(12.0f));
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setRoundRadius(DimenUtils.dpToPx(1.5f));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(getContext().getResources().getColor(R.color.purple_6C61FA));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        LinearLayout titleContainer = commonNavigator.getTitleContainer();
        // Dividers go only between tabs, not at the ends.
        titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        // A ColorDrawable with no color set is transparent, so this divider only adds 42dp of
        // space between tabs.
        titleContainer.setDividerDrawable(new ColorDrawable() {

            @Override
            public int getIntrinsicWidth() {
                return DimenUtils.dpToPx(42.0f);
            }
        });

        // Connects the tab strip to the pager's page changes.
        MagicIndicatorHelper.bind(magicIndicator, viewPager);
    }

    /**
     * Hides the tabs and pager and clears any retry click, so taps during loading do nothing.
     */
    private void showLoading() {
        this.setVisibility(VISIBLE);
        this.viewState.setVisibility(VISIBLE);
        this.viewState.showLoading();
        this.magicIndicator.setVisibility(GONE);
        this.indicatorView.setVisibility(GONE);
        this.viewPager.setVisibility(GONE);
        this.viewState.setOnClickListener(null);
    }

    /**
     * Must be called before loadSearchResult, which uses both values.
     */
    public void bind(AbsPage host, LoadListener loadListener) {
        this.host = host;
        this.loadListener = loadListener;
    }

    private void showContent() {
        this.setVisibility(VISIBLE);
        this.viewState.setVisibility(GONE);
        this.magicIndicator.setVisibility(VISIBLE);
        this.indicatorView.setVisibility(VISIBLE);
        this.viewPager.setVisibility(VISIBLE);
    }

    /**
     * Every call, including a retry, shows loading again and sends a new request for the same
     * text.
     */
    public void loadSearchResult(final String content) {
        this.showLoading();
        MTarget<CardListWrapper> target = new MTarget<CardListWrapper>() {

            @Override
            public void onRequestSuccess(CardListWrapper wrapper) {
                // Empty data goes through onFailure with a blank exception, so it gets the same
                // error view and retry.
                if (wrapper.data.size() > 0) {
                    showContent();
                    // The first card's data is round-tripped through JSON to convert it into a
                    // typed list, and TypeToken keeps the generic element type that erasure would
                    // lose.
                    String data = GsonUtils.toJson(wrapper.data.get(0).data);
                    Type type = new TypeToken<List<SearchHeader>>() {
                    }.getType();
                    List<SearchHeader> items = GsonUtils.fromJson(data, type);
                    for (SearchHeader searchHeader : items) {
                        // Each header carries the query text, which createPageEntity passes to its
                        // page as "content".
                        searchHeader.key = content;
                    }
                    setupPages(items);
                    // Called only after the pages and tabs are installed.
                    loadListener.onLoaded();
                } else {
                    this.onFailure(new Exception());
                }
            }

            @Override
            public void onFailure(Exception e) {
                viewState.showError();
                // Tapping the error view reruns the same query, and showLoading then clears this
                // listener.
                viewState.setOnClickListener(v -> loadSearchResult(content));
            }
        };
        ApiRequests.doSearchHeader(host.getWeiboContext(), content, target);
    }

    private void setupPages(List<SearchHeader> items) {
        // Uses the host fragment's child fragment manager, so the pages are nested in the host,
        // and a new adapter is made on every load.
        this.adapter = new EntityPagerAdapter(host.getFragment().getChildFragmentManager());
        List<ViewPagerFragmentsEntity> pages = new ArrayList<>();
        for (SearchHeader item : items) {
            pages.add(this.createPageEntity(item));
        }
        this.adapter.setEntities(pages);
        // Keeps up to three pages on each side of the current one alive.
        this.viewPager.setOffscreenPageLimit(3);
        this.setTabAdapter(this.adapter);
    }

    /**
     * Builds one page from a header. A count above 99 shows as "99+" and a zero count adds no
     * suffix: "Users" with 150 gives "Users,99+", with 7 gives "Users,7" and with 0 gives "Users".
     */
    private ViewPagerFragmentsEntity createPageEntity(SearchHeader header) {
        Bundle args = new Bundle();
        args.putString("channel", "search_result");
        args.putInt("type", header.type);
        args.putString("content", header.key);
        Fragment page = ListPageFragment.newInstance(args);
        String tagText = "";
        if (header.count > 0) {
            tagText = "," + (header.count > 99 ? "99+" : header.count + "");
        }
        return new ViewPagerFragmentsEntity(page, header.text + tagText);
    }

    /**
     * Compares by identity with the adapter's fragment at the pager's current index, so it needs a
     * completed load to have set the adapter.
     */
    public boolean isCurrentPage(BasePageFragment fragment) {
        int currIndex = this.viewPager.getCurrentItem();
        Fragment current = this.adapter.getItem(currIndex);
        return fragment == current;
    }

    /**
     * Notified after each successful load once the pages are set up.
     */
    public interface LoadListener {
        void onLoaded();
    }
}
