/*
 * Channel list screen with two fixed tabs, each a DiscoverFragment loaded with its own channel
 * type, shown in a ViewPager under a custom tab indicator. onCreateView binds the views and calls
 * initPager, which builds the tab entries, attaches the pager and then the indicator;
 * setupIndicator reads the pagerAdapter field that initPager sets. Page changes and this page's
 * own resume and pause are passed to the tab fragments as visibility and hidden-state calls. An
 * event bus subscriber records whether channels changed, and that flag is returned as the result
 * when the page goes back.
 */
package com.weibo.planetvideo.discover.page;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.squareup.otto.Subscribe;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.base.BasePageFragment;
import com.weibo.planetvideo.discover.bean.IndexHolder;
import com.weibo.planetvideo.discover.fragment.DiscoverFragment;
import com.weibo.planetvideo.feed.adapter.EntityPagerAdapter;
import com.weibo.planetvideo.feed.model.ViewPagerFragmentsEntity;
import com.weibo.planetvideo.framework.base.BaseFragment;
import com.weibo.planetvideo.framework.utils.KeyboardUtils;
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

public class ChannelListPage extends AbsPage {

    private MagicIndicator indicator;
    private ViewPager viewPager;
    private View backButton;
    private TextView titleView;
    /**
     * Set by handleStartDragEvent and reported as key_changed in onBackPressed; once true it is
     * never reset.
     */
    private boolean changed = false;
    /**
     * Index of the tab treated as on screen; starts at 0, the first tab, and is updated in
     * onPageSelected.
     */
    private int currentPosition;

    private EntityPagerAdapter pagerAdapter;

    public ChannelListPage(BaseFragment baseFragment) {
        super(baseFragment);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_channel_list;
    }

    @Override
    public void onCreateView(Context context) {
        super.onCreateView(context);
        indicator = findViewById(R.id.channel_list_indicator);
        viewPager = findViewById(R.id.channel_list_viewpager);
        backButton = findViewById(R.id.channel_list_back);
        titleView = findViewById(R.id.channel_list_title);
        backButton.setOnClickListener(this::onBackClick);
        initPager();
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void initPager() {
        // Child fragments need an attached host for getChildFragmentManager, so nothing is built
        // when the fragment is not added, and pagerAdapter then stays null.
        if (!getFragment().isAdded()) {
            return;
        }
        // Uses the child fragment manager so the tab fragments belong to this page's fragment.
        pagerAdapter = new EntityPagerAdapter(getFragment().getChildFragmentManager());
        List<ViewPagerFragmentsEntity> tabs = new ArrayList<>();
        tabs.add(createTabEntry(ChannelTabType.RECOMMEND));
        tabs.add(createTabEntry(ChannelTabType.ALL));
        pagerAdapter.setEntities(tabs);
        // With exactly two tabs, a limit of 2 keeps both tab fragments alive while switching.
        viewPager.setOffscreenPageLimit(2);
        bindPager(pagerAdapter);
    }

    private ViewPagerFragmentsEntity createTabEntry(ChannelTabType type) {
        Bundle args = new Bundle();
        // The tab type is sent twice, as key_type and inside the JSON extra under type; for ALL
        // both carry 2.
        args.putLong("key_type", type.getType());
        args.putInt("key_from", 0);
        // Each tab's list comes by key_type from the channel list, as ChannelDetailPage's tabs do.
        args.putString("path", "api/channel/channel_list");
        args.putString("method", "GET");
        Bundle extra = new Bundle();
        extra.putLong("type", type.getType());
        // The extra Bundle is passed as a JSON string rather than as a nested Bundle.
        args.putString("extra", BundleUtil.bundleToJson(extra).toString());
        // Fragment.instantiate creates the DiscoverFragment and attaches args as its arguments.
        Fragment f = Fragment.instantiate(getContext(), DiscoverFragment.class.getName(), args);
        return new ViewPagerFragmentsEntity(f, type.getName());
    }

    private void bindPager(final EntityPagerAdapter adapter) {
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // append is the newly selected tab and removed is the previous one, read from
                // currentPosition before it is overwritten below; swiping from 0 to 1 hides tab 0
                // and shows tab 1.
                Fragment append = adapter.getItem(position);
                Fragment removed = adapter.getItem(currentPosition);
                removed.setUserVisibleHint(false);
                append.setUserVisibleHint(true);
                // Hidden-state calls follow the visibility hints, hiding the old tab before
                // revealing the new one.
                removed.onHiddenChanged(true);
                append.onHiddenChanged(false);
                // Stored last so the next page change and onResume/onPause address the tab now on
                // screen.
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The indicator is set up after the adapter is on the pager, since its navigator counts
        // and titles pages through pagerAdapter.
        setupIndicator();
    }

    private void setupIndicator() {
        final CommonNavigator navigator = new CommonNavigator(getSourceContext());
        navigator.setAdapter(new NavigatorAdapter() {
            @Override
            public int getCount() {
                // Count and titles both come from pagerAdapter, so the indicator shows one title
                // per tab entry.
                return pagerAdapter.getCount();
            }

            @Override
            public PagerTitleView getTitleView(Context context, final int index) {
                final CommonPagerTitleView titleView = new CommonPagerTitleView(context);
                // Concatenating with an empty string turns the CharSequence page title into a
                // String.
                final String title = pagerAdapter.getPageTitle(index) + "";

                FrameLayout.LayoutParams textParam = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                textParam.gravity = Gravity.CENTER_VERTICAL;
                TextView customView = new TextView(getContext());
                customView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                customView.setPadding(0, 0, 0, KeyboardUtils.dpToPx(2.0f));
                customView.setText(title);
                titleView.setContentView(customView, textParam);
                titleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
                    // A selected title turns dark and bold; onDeselected below switches it back to
                    // grey with normal weight.
                    @Override
                    public void onSelected(int index, int totalCount) {
                        customView.setTextColor(getContext().getResources().getColor(R.color.c_222222));
                        customView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    }

                    @Override
                    public void onDeselected(int index, int totalCount) {
                        customView.setTextColor(getContext().getResources().getColor(R.color.c_828282));
                        customView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    }

                    @Override
                    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
                    }

                    @Override
                    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
                    }
                });
                // Clicking a title selects its page, which then fires onPageSelected in the pager
                // listener.
                titleView.setOnClickListener(view -> onTitleClick(index, view));
                return titleView;
            }

            private void onTitleClick(int index, View view) {
                viewPager.setCurrentItem(index);
            }

            @Override
            public PagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setLineHeight(KeyboardUtils.dpToPx(2.0f));
                indicator.setLineWidth(KeyboardUtils.dpToPx(12.0f));
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setGravity(Gravity.CENTER_HORIZONTAL);
                indicator.setRoundRadius(KeyboardUtils.dpToPx(2.0f));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(Color.parseColor("#FF4F54"));
                return indicator;
            }
        });
        indicator.setNavigator(navigator);
        // The title container may be null, so the spacing is applied only when it exists.
        LinearLayout titleContainer = navigator.getTitleContainer();
        if (titleContainer != null) {
            // Transparent divider used only as spacing between the tab titles
            titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            titleContainer.setDividerDrawable(new ColorDrawable() {
                @Override
                public int getIntrinsicWidth() {
                    // Overriding the intrinsic width gives the empty drawable a 40dp width, which
                    // becomes the gap between neighboring titles.
                    return KeyboardUtils.dpToPx(40.0f);
                }
            });
        }
        // Binding ties the indicator to the pager's page events so it follows swipes and
        // selections.
        MagicIndicatorHelper.bind(indicator, viewPager);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume is passed only to the tab on screen; the other tab stays hidden.
        pagerAdapter.getItem(currentPosition).onHiddenChanged(false);
    }


    @Override
    public void onPause() {
        super.onPause();
        pagerAdapter.getItem(currentPosition).onHiddenChanged(true);
    }

    @Override
    public boolean onBackPressed() {
        // Before leaving, the changed flag is saved on the host fragment as its result under code
        // 292, then the default back handling runs.
        Intent result = new Intent();
        result.putExtra("key_changed", changed);
        ((BasePageFragment) getFragment()).saveResult(292, 292, result);
        return super.onBackPressed();
    }

    @Subscribe
    public void handleStartDragEvent(IndexHolder indexHolder) {
        // Only an event with index 0 marks the channels as changed; any other index is ignored.
        if (indexHolder.getIndex() == 0) {
            changed = true;
        }
    }

    /**
     * Fixed tab order, RECOMMEND first and then ALL; the type value is what createTabEntry sends
     * to each tab's fragment.
     */
    public enum ChannelTabType {
        RECOMMEND("精选", 1),
        ALL("全部", 2);

        private String name;
        private long type;

        private ChannelTabType(String name, long type) {
            this.name = name;
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public long getType() {
            return type;
        }
    }
}
