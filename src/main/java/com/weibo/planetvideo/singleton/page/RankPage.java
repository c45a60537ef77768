/*
 * Shows a ranking screen whose tabs and first page of videos come from one hot-rank request, each
 * tab being a ListPageFragment inside a ViewPager with a MagicIndicator title bar above it.
 * onCreateView finds the views and starts loadRankData; the response builds the pager adapter in
 * bindRankData, which then wires the page listener and navigator through setupViewPager and
 * setupNavigator. currentPosition is shared state: the page listener updates it, and onResume and
 * onPause use it to tell the visible child whether it is shown. Until the request succeeds, a
 * lazily inflated loading/error layer from a ViewStub covers the content, and its error view
 * retries the request.
 */
package com.weibo.planetvideo.singleton.page;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.api.ApiRequests;
import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.base.BasePageFragment;
import com.weibo.planetvideo.feed.adapter.EntityPagerAdapter;
import com.weibo.planetvideo.feed.model.RankHeaderListModel;
import com.weibo.planetvideo.feed.model.RankTabItemModel;
import com.weibo.planetvideo.feed.model.ViewPagerFragmentsEntity;
import com.weibo.planetvideo.feed.model.star.CardListWrapper;
import com.weibo.planetvideo.framework.base.BaseFragment;
import com.weibo.planetvideo.framework.common.network.target.MTarget;
import com.weibo.planetvideo.framework.utils.KeyboardUtils;
import com.weibo.planetvideo.singleton.fragment.ListPageFragment;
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

public class RankPage extends AbsPage implements View.OnClickListener {
    private ViewPager viewPager;
    private EntityPagerAdapter pagerAdapter;
    private MagicIndicator magicIndicator;
    /**
     * Index of the page last reported as selected; it starts at 0 to match the pager's first page,
     * so the first real selection change marks page 0 as hidden.
     */
    private int currentPosition;
    /**
     * Root of the inflated loading stub; it stays null until showLoading first runs, which is how
     * showLoading and showError know whether the stub has been inflated.
     */
    private View loadingView;
    private View loadingProgress;
    private View errorLayout;
    private ViewStub loadingStub;

    public RankPage(BaseFragment fragment) {
        super(fragment);
    }

    @Override
    public void onCreateView(Context context) {
        super.onCreateView(context);
        findViewById(R.id.imgBack).setOnClickListener(this);
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(arguments.getString("title", ""));

        magicIndicator = findViewById(R.id.rank_navigator);
        viewPager = findViewById(R.id.rank_viewpager);
        loadingStub = findViewById(R.id.video_info_loading_stub);
        loadRankData();
    }

    private void loadRankData() {
        showLoading();
        // cluster_id arrives as a string argument and defaults to "0"; a non-numeric value makes
        // Long.parseLong throw before any request is sent.
        ApiRequests.getHotRank(getWeiboContext(), Long.parseLong(arguments.getString("cluster_id", "0")), 0L, 0, true, new MTarget<RankHeaderListModel>() {
            @Override
            public void onRequestSuccess(RankHeaderListModel response) {
                handleRankResult(response);
            }

            public void handleRankResult(RankHeaderListModel data) {
                bindRankData(data);
                // The overlay is hidden even when bindRankData returned early because the fragment
                // was detached.
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                showError(e);
            }
        });
    }

    private void bindRankData(RankHeaderListModel data) {
        // getChildFragmentManager needs an attached fragment, so a response that arrives after the
        // screen left is dropped.
        if (getFragment()==null || !getFragment().isAdded()) {
            return;
        }
        pagerAdapter = new EntityPagerAdapter(getFragment().getChildFragmentManager());
        List<ViewPagerFragmentsEntity> entities = new ArrayList<>();
        int currentPos = 0;
        int i = 0;
        // Only the tab whose cid equals select_label_index as text receives the prefetched
        // videos_object, and it becomes the initial page; e.g. cids "1","5","9" with index 5 give
        // currentPos 1. If no cid matches, page 0 is shown and every tab gets null.
        for (RankTabItemModel tabModel : data.data.head_tabs_object.data) {
            if (TextUtils.equals("" + data.data.head_tabs_object.select_label_index, tabModel.cid)) {
                currentPos = i;
                ViewPagerFragmentsEntity entity = createTabFragment(tabModel.title, tabModel.cid, data.data.videos_object);
                entities.add(entity);
            } else {
                ViewPagerFragmentsEntity entity = createTabFragment(tabModel.title, tabModel.cid, null);
                entities.add(entity);
            }
            i++;
        }
        pagerAdapter.setEntities(entities);
        // Keeps up to two pages on each side of the current one alive rather than recreating their
        // fragments.
        viewPager.setOffscreenPageLimit(2);
        // setupViewPager also adds a page listener and builds the navigator, so each call to
        // bindRankData attaches a fresh set.
        setupViewPager(pagerAdapter);
        // The adapter has to be set before the selected tab can be applied
        viewPager.setCurrentItem(currentPos);
    }

    private ViewPagerFragmentsEntity createTabFragment(String title, String clusterId, CardListWrapper videos) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("key_statisticsInfo", getLastStatisticsInfo());
        bundle.putString("cluster_id", clusterId);
        bundle.putSerializable("video_infos_wrapper", videos);
        bundle.putString("channel", "ranking");
        return new ViewPagerFragmentsEntity(ListPageFragment.newInstance(bundle), title);
    }
    
    private void setupViewPager(EntityPagerAdapter pagerAdapter) {
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // pagerAdapter here is the parameter, the same object as the field; the previous
                // page is read from currentPosition before it is overwritten below.
                Fragment selectFragment = pagerAdapter.getItem(position);
                Fragment notSelectFragment = pagerAdapter.getItem(currentPosition);
                // 处理Fragment的setUserVisibleHint事件
                notSelectFragment.setUserVisibleHint(false);
                selectFragment.setUserVisibleHint(true);
                // 处理Fragment的onHiddenChanged事件
                notSelectFragment.onHiddenChanged(true);
                selectFragment.onHiddenChanged(false);

                // Updated last, so the lookup above still sees the old page.
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        setupNavigator();
    }

    private void setupNavigator() {
        CommonNavigator navigator = new CommonNavigator(getSourceContext());
        navigator.setAdapter(new NavigatorAdapter() {

            @Override
            public int getCount() {
                // Tab count follows the adapter, so the navigator shows one title per fragment
                // entity.
                return pagerAdapter.getCount();
            }

            @Override
            public PagerTitleView getTitleView(Context context, final int index) {
                CommonPagerTitleView titleView = new CommonPagerTitleView(context);
                // Appending "" converts the CharSequence title to a String for the TextView.
                final String title = pagerAdapter.getPageTitle(index) + "";
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_VERTICAL;
                final TextView titleText = new TextView(getContext());
                titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
                titleText.setPadding(0, 0, 0, KeyboardUtils.dpToPx(2f));
                titleText.setText(title);

                titleView.setContentView(titleText, params);
                // Selected titles switch to the c_222222 colour in bold and deselected ones to the
                // c_222222_t50 colour in normal weight; the scroll-progress callbacks are left
                // empty, so the style changes only when a title is selected or deselected.
                titleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
                    @Override
                    public void onSelected(int i, int i1) {
                        titleText.setTextColor(getContext().getResources().getColor(R.color.c_222222));
                        titleText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    }

                    @Override
                    public void onDeselected(int i, int i1) {
                        titleText.setTextColor(getContext().getResources().getColor(R.color.c_222222_t50));
                        titleText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    }

                    @Override
                    public void onLeave(int i, int i1, float v, boolean b) {

                    }

                    @Override
                    public void onEnter(int i, int i1, float v, boolean b) {

                    }
                });
                // A tap on a title moves the pager, which in turn fires onPageSelected and updates
                // the indicator.
                titleView.setOnClickListener(view -> selectPage(index, view));
                return titleView;
            }

            private void selectPage(int position, View view) {
                viewPager.setCurrentItem(position);
            }


            @Override
            public PagerIndicator getIndicator(Context context) {
                // A fixed 12dp by 2dp rounded line, centred under the title and offset 5dp; the
                // accelerate/decelerate interpolators make its two ends move at different speeds
                // while sliding between tabs.
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setLineHeight(KeyboardUtils.dpToPx(2.0f));
                indicator.setLineWidth(KeyboardUtils.dpToPx(12.0f));
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setGravity(Gravity.CENTER_HORIZONTAL);
                indicator.setRoundRadius(KeyboardUtils.dpToPx(2f));
                indicator.setYOffset(KeyboardUtils.dpToPx(5f));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(getContext().getResources().getColor(R.color.c_ff4454));
                return indicator;
            }
        });
        magicIndicator.setNavigator(navigator);
        // The title container exists only after setNavigator has attached the navigator, hence the
        // null check after that call.
        LinearLayout titleContainer = navigator.getTitleContainer();
        if(titleContainer != null){
            titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            // LinearLayout sizes dividers by their intrinsic width, so this colourless drawable
            // exists only to put a 24dp gap between neighbouring titles.
            titleContainer.setDividerDrawable(new ColorDrawable() {
                @Override
                public int getIntrinsicWidth() {
                    return KeyboardUtils.dpToPx(24.0f);
                }
            });
        }
        // Linked to the pager last, once the navigator is in place.
        MagicIndicatorHelper.bind(magicIndicator, viewPager);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The parent page's resume is forwarded to the visible child as onHiddenChanged(false);
        // the checks skip this before data has loaded or when currentPosition is past the page
        // count.
        if (pagerAdapter != null && pagerAdapter.getCount() > currentPosition) {
            Fragment fragment = pagerAdapter.getItem(currentPosition);
            fragment.onHiddenChanged(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirror of onResume: the visible child is told it is hidden when this page pauses.
        if (pagerAdapter != null && pagerAdapter.getCount() > currentPosition) {
            Fragment fragment = pagerAdapter.getItem(currentPosition);
            fragment.onHiddenChanged(true);
        }
    }

    public void showLoading() {
        // A ViewStub can be inflated only once, so the inflated views are cached and later calls
        // just reset their visibility.
        if (loadingView == null) {
            loadingView = loadingStub.inflate();
            loadingProgress = loadingView.findViewById(R.id.detail_loading_progress);
            errorLayout = loadingView.findViewById(R.id.loadingInfoErrorLayout);
            // Tapping the error layout repeats the whole rank request, which shows the progress
            // view again first.
            errorLayout.setOnClickListener(this::onRetryClick);
        }
        loadingProgress.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
    }

    private void onRetryClick(View view) {
        loadRankData();
    }

    public void showError(Exception e) {
        // An error that arrives before showLoading ever ran inflates the stub first, so
        // loadingProgress and errorLayout are non-null below.
        if (loadingProgress == null) {
            showLoading();
        }
        loadingProgress.setVisibility(View.GONE);
        TextView textView = errorLayout.findViewById(R.id.show_text);
        textView.setText(null);
        // The exception's message is shown when an exception is given, otherwise a fixed fallback
        // text.
        if (e != null) {
            textView.setText(e.getMessage());
        } else {
            textView.setText("服务器开小差了");
        }

        errorLayout.setVisibility(View.VISIBLE);
    }


    @Override
    protected int getContentView() {
        return R.layout.rank_list_layout;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgBack) {
            onBackPressed();
        }
    }

    public boolean isCurrentPage(BasePageFragment fragment) {
        // Compares by identity against the fragment at the pager's current index; it relies on
        // pagerAdapter having been created by a successful load.
        return fragment == pagerAdapter.getItem(viewPager.getCurrentItem());
    }
}
