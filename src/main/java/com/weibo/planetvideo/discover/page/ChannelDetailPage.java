/*
 * Shows a channel's detail screen: a collapsing header with the channel's background, name,
 * play-count text and a subscribe toggle, above a tabbed ViewPager with one DiscoverFragment per
 * channel label. onCreateView reads channel_id and label_id from the arguments, binds the views,
 * pads the toolbar for the status bar and starts the header request. A successful request parses
 * the first card into channelInfo, which both the tab builder and refreshHeader read; inside
 * doInitHeavyRendering the tabs are bound before the header is filled. Scrolling the app bar fades
 * the header and switches the back icon, collapsed title and status-bar tone. Leaving the page
 * reports whether the subscribe button was tapped.
 */
package com.weibo.planetvideo.discover.page;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.weibo.imageloader.ImageLoader;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.account.util.LoginAwareClickListener;
import com.weibo.planetvideo.api.ApiRequests;
import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.base.BasePageFragment;
import com.weibo.planetvideo.discover.bean.IndexHolder;
import com.weibo.planetvideo.discover.fragment.DiscoverFragment;
import com.weibo.planetvideo.discover.model.ChannelHeaderInfo;
import com.weibo.planetvideo.feed.adapter.EntityPagerAdapter;
import com.weibo.planetvideo.feed.model.ViewPagerFragmentsEntity;
import com.weibo.planetvideo.feed.model.star.CardListWrapper;
import com.weibo.planetvideo.framework.base.BaseFragment;
import com.weibo.planetvideo.framework.common.network.target.MTarget;
import com.weibo.planetvideo.framework.event.MainThreadBus;
import com.weibo.planetvideo.framework.umeng.UmengUtils;
import com.weibo.planetvideo.framework.utils.BundleUtils;
import com.weibo.planetvideo.framework.utils.DeviceUtils;
import com.weibo.planetvideo.framework.utils.DisplayUtils;
import com.weibo.planetvideo.framework.utils.KeyboardUtils;
import com.weibo.planetvideo.framework.utils.ToastUtils;
import com.weibo.planetvideo.framework.widget.pulltorefresh.DefaultViewState;
import com.weibo.planetvideo.system.PlanetApplication;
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
import java.util.HashMap;
import java.util.List;

/**
 * @Description 频道详情页
 */
public class ChannelDetailPage extends AbsPage {

    /**
     * Pairs each tab's display label with a numeric type code: RECOMMEND 1, HOT 2, RECENTLY 3.
     * getName and getType return them unchanged.
     */
    public enum ChannelTabType {
        RECOMMEND("精选", 1L),
        HOT("热门", 2L),
        RECENTLY("最新", 3L);

        private String name;
        private long type;

        ChannelTabType(String name, long type) {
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

    private ImageView backButton;
    private TextView messageText;
    private ImageView backgroundImage;
    private TextView titleView;
    private TextView headerTitleView;
    private TextView subscribeButton;
    private EntityPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private MagicIndicator magicIndicator;
    private DefaultViewState loadingView;

    /**
     * Header data parsed from the first card of the head response. It stays null when the response
     * is empty or the request fails, and refreshHeader then hides the subscribe button and leaves
     * the loading view showing.
     */
    private ChannelHeaderInfo channelInfo;
    private long channelId;
    /**
     * Label to preselect. It is sent with the header request and matched against each label_id
     * when the tabs are built.
     */
    private int labelId;

    /**
     * Index of the page last marked visible. It starts at 0, the pager's first page, and
     * onPageSelected hides that page before showing the new one.
     */
    private int currentPageIndex;
    /**
     * Set from the header fade ratio and returned by shouldBeDarkStatusBar, so updateStatusBar
     * picks the tone after each offset change.
     */
    private boolean darkStatusBar;
    private View toolbarContainer;
    /**
     * Becomes true on a subscribe tap whatever the request outcome, and is returned as key_changed
     * when leaving.
     */
    private boolean subscriptionChanged = false;

    public ChannelDetailPage(BaseFragment fragment) {
        super(fragment);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_channel_detail;
    }

    @Override
    public void onCreateView(Context context) {
        super.onCreateView(context);
        // Reading the arguments and logging the Umeng event share a try whose catch ignores any
        // exception, so an id keeps its default 0 if reading fails before it is set.
        try {
            channelId = BundleUtils.getLong(arguments, "channel_id");
            labelId = BundleUtils.getInt(arguments, "label_id");
            HashMap<String, String> map = new HashMap<>();
            map.put("carID", channelId + "");
            UmengUtils.onEvent(PlanetApplication.getApp(), "10021", map);
        } catch (Exception e) {
        }
        // Views are looked up once here and reused by the offset listener, the tab code and
        // refreshHeader.
        titleView = (TextView) findViewById(R.id.channel_detail_title);
        headerTitleView = (TextView) findViewById(R.id.tv_header_title);
        backButton = (ImageView) findViewById(R.id.channel_detail_back);
        backgroundImage = (ImageView) findViewById(R.id.channel_detail_background);
        messageText = (TextView) findViewById(R.id.channel_detail_message);
        subscribeButton = (TextView) findViewById(R.id.channel_detail_subscribe);
        viewPager = (ViewPager) findViewById(R.id.channel_detail_viewpager);
        magicIndicator = (MagicIndicator) findViewById(R.id.channel_detail_indicator);
        appBarLayout = (AppBarLayout) findViewById(R.id.channel_detail_app_bar);
        toolbar = (Toolbar) findViewById(R.id.channel_detail_toolbar);
        loadingView = (DefaultViewState) findViewById(R.id.loading_view);
        // The loading view stays visible until refreshHeader runs with a non-null channelInfo.
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showLoading();

        // Shifts the toolbar down by the status bar height.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
        layoutParams.topMargin = DisplayUtils.getStatusBarHeightCompat(getContext());
        toolbar.setLayoutParams(layoutParams);
        toolbarContainer = findViewById(R.id.channel_detail_toolbar_layout);
        ViewGroup.LayoutParams params = toolbarContainer.getLayoutParams();
        // The container grows by the same status bar height; setToolbarHeight, called at the end
        // of onCreateView, then replaces this height with a fixed 200dp.
        params.height += DisplayUtils.getStatusBarHeightCompat(getContext());
        toolbarContainer.setLayoutParams(params);
        backButton.setOnClickListener(this::onBackClick);

        // AppBarLayout reports an offset of zero when fully expanded and a negative value while
        // collapsing. The lambda passes it on together with the context used for colours.
        appBarLayout.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> onAppBarOffsetChanged(context, appBarLayout, verticalOffset));

        // bindChannelLabels, reached from the request's success path, needs pagerAdapter.
        // initPagerAdapter creates it only while the fragment is added.
        loadChannelData();
        initPagerAdapter();
        setToolbarHeight();
    }

    /**
     * Delegates to onBackPressed so the back icon also stores the subscription result.
     */
    private void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Maps the app bar's collapse distance to a fade ratio from 0 to 1. That ratio drives header
     * transparency, the back icon colour, the collapsed title's visibility and the status-bar
     * tone.
     */
    private void onAppBarOffsetChanged(Context context, AppBarLayout appBarLayout, int verticalOffset) {
        float ratio = 0;
        float totalScrollRange = appBarLayout.getTotalScrollRange();
        // Negated so the value counts pixels collapsed, from 0 up to totalScrollRange.
        verticalOffset = -verticalOffset;
        // the header fades out over the last quarter of the scroll range
        if (verticalOffset > totalScrollRange * 3 / 4f) {
            // Example: range 400 and 375 collapsed. Fading starts at 300, so ratio = (375 - 300) /
            // 100 = 0.75, image alpha = (int)(255 * 0.25) = 63, and the wrapper alpha is 0.25.
            ratio = (verticalOffset - totalScrollRange * 3 / 4f) / (totalScrollRange / 4f);
            backgroundImage.setImageAlpha((int) (255 * (1 - ratio)));
            findViewById(R.id.channel_detail_wrapper).setAlpha(1 - ratio);
            // The toolbar container gets the light background once fading starts; the else branch
            // does not change that background.
            toolbarContainer.setBackgroundColor(context.getResources().getColor(R.color.c_f9f9f9));
        } else {
            backgroundImage.setImageAlpha(255);
            findViewById(R.id.channel_detail_wrapper).setAlpha(1);
            ratio = 0;
        }
        // At ratio 0.75 the status bar turns dark, the back icon turns black and the collapsed
        // title appears. Below half of the fade zone the white icon returns and the title is
        // hidden.
        darkStatusBar = ratio > 0.5;
        if (ratio >= 0.5f) {
            backButton.setImageDrawable(getSourceContext().getDrawable(R.drawable.common_button_back_black));
            titleView.setVisibility(View.VISIBLE);
            updateStatusBar();
        } else {
            backButton.setImageDrawable(getSourceContext().getDrawable(R.drawable.common_button_back_white));
            titleView.setVisibility(View.GONE);
            updateStatusBar();
        }
    }

    /**
     * Fixes the toolbar container's height at 200dp, replacing the height set earlier in
     * onCreateView.
     */
    private void setToolbarHeight() {
        ViewGroup.LayoutParams params = toolbarContainer.getLayoutParams();
        params.height = KeyboardUtils.dpToPx(200f);
        toolbarContainer.setLayoutParams(params);
    }

    /**
     * Returning false leaves status bar handling to this page, which calls updateStatusBar from
     * the offset listener.
     */
    @Override
    protected boolean autoLayoutStatusBar() {
        return false;
    }

    @Override
    protected boolean shouldBeDarkStatusBar() {
        return darkStatusBar;
    }

    /**
     * Builds the adapter on the fragment's child FragmentManager, which needs the fragment
     * attached. An offscreen limit of 2 keeps up to two pages on each side of the current one
     * alive.
     */
    private void initPagerAdapter() {
        if (!getFragment().isAdded()) {
            return;
        }
        pagerAdapter = new EntityPagerAdapter(getFragment().getChildFragmentManager());
        viewPager.setOffscreenPageLimit(2);
    }

    /**
     * Builds one tab page per label, in list order, and selects the page whose label_id equals
     * selectedLabelId.
     */
    private void bindChannelLabels(List<ChannelHeaderInfo.ChannelLabel> labelList, int selectedLabelId) {
        List<ViewPagerFragmentsEntity> entities = new ArrayList<>();
        // index counts only pages that were added, so selectedIndex is a pager position even when
        // null labels are skipped. With labels A(5), null, B(7) and a selected id of 7, B lands at
        // position 1.
        int index = 0;
        int selectedIndex = -1;

        for (ChannelHeaderInfo.ChannelLabel label : labelList) {
            ViewPagerFragmentsEntity entity = buildLabelFragment(label);
            if (entity == null) {
                continue;
            }
            if (label.label_id == selectedLabelId) {
                selectedIndex = index;
            }
            entities.add(entity);
            index++;
        }

        pagerAdapter.setEntities(entities);
        bindPagerAdapter(pagerAdapter);

        // When no label matches, selectedIndex stays -1 and no page is selected here.
        if (selectedIndex >= 0) {
            viewPager.setCurrentItem(selectedIndex);
        }
    }

    /**
     * Describes a DiscoverFragment that loads this label's cards from api/channel/detail_card_list
     * with GET. The label_id and channel_id are also packed into a JSON string under extra.
     * Returns null only for a null label.
     */
    private ViewPagerFragmentsEntity buildLabelFragment(ChannelHeaderInfo.ChannelLabel label) {
        if (label == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putLong("key_type", label.label_id);
        bundle.putLong("channel_id", channelId);
        bundle.putInt("key_from", 1);
        bundle.putString("path", "api/channel/detail_card_list");
        bundle.putString("method", "GET");
        bundle.putString("title", label.label_name);
        Bundle extraBundle = new Bundle();
        extraBundle.putInt("type", label.label_id);
        extraBundle.putLong("channel_id", channelId);
        bundle.putString("extra", BundleUtil.bundleToJson(extraBundle).toString());
        Fragment fragment = Fragment.instantiate(getContext(), DiscoverFragment.class.getName(), bundle);
        return new ViewPagerFragmentsEntity(fragment, label.label_name);
    }

    /**
     * Attaches the adapter and a page-change listener, then builds the tab indicator, which reads
     * its count and titles from the same adapter.
     */
    private void bindPagerAdapter(EntityPagerAdapter pagerAdapter) {
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Fragment fragment1 = pagerAdapter.getItem(position);
                Fragment fragment0 = pagerAdapter.getItem(currentPageIndex);
                fragment0.setUserVisibleHint(false);
                fragment1.setUserVisibleHint(true);
                fragment0.onHiddenChanged(true);
                fragment1.onHiddenChanged(false);
                currentPageIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        initIndicator();
    }

    /**
     * Builds a tab strip whose titles come from the adapter, with the selected title in the black
     * title colour and the others in grey. A fixed 29dp by 2dp underline uses the follow-button
     * colour, and MagicIndicatorHelper.bind links the strip to the pager.
     */
    private void initIndicator() {
        CommonNavigator navigator = new CommonNavigator(getSourceContext());
        final NavigatorAdapter adapter = new NavigatorAdapter() {

            @Override
            public int getCount() {
                return pagerAdapter.getCount();
            }

            @Override
            public PagerTitleView getTitleView(Context context, int index) {
                CommonPagerTitleView titleView = new CommonPagerTitleView(context);
                // Appending an empty string turns a null title into the text "null" rather than
                // throwing.
                String title = pagerAdapter.getPageTitle(index) + "";
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DeviceUtils.dpToPx(44));
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                final TextView textView = new TextView(getContext());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                textView.setGravity(Gravity.CENTER);
                textView.setText(title);
                titleView.setContentView(textView, layoutParams);
                titleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
                    @Override
                    public void onSelected(int index, int totalCount) {
                        textView.setTextColor(getContext().getResources().getColor(R.color.appbar_title_text_color_black));
                    }

                    @Override
                    public void onDeselected(int index, int totalCount) {
                        textView.setTextColor(getContext().getResources().getColor(R.color.input_hint_text_color_grey));
                    }

                    @Override
                    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {

                    }

                    @Override
                    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {

                    }
                });
                // Tapping a title moves the pager, and the page listener bound earlier then
                // updates page visibility.
                titleView.setOnClickListener(v -> onTitleClick(index, v));
                return titleView;
            }

            private void onTitleClick(int index, View v) {
                viewPager.setCurrentItem(index);
            }

            @Override
            public PagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setLineHeight(KeyboardUtils.dpToPx(2f));
                indicator.setLineWidth(KeyboardUtils.dpToPx(29f));
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setGravity(Gravity.CENTER_HORIZONTAL);
                indicator.setRoundRadius(KeyboardUtils.dpToPx(2f));
                indicator.setYOffset(DeviceUtils.dpToPx(7));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2));
                indicator.setColors(getContext().getResources().getColor(R.color.follow_button_follow_color_red));
                return indicator;
            }
        };
        navigator.setAdapter(adapter);

        magicIndicator.setNavigator(navigator);
        // When the navigator exposes a title container, a 28dp-wide transparent divider is placed
        // between neighbouring titles.
        LinearLayout titleContainer = navigator.getTitleContainer();
        if (titleContainer != null) {
            titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            titleContainer.setDividerDrawable(new ColorDrawable() {
                @Override
                public int getIntrinsicWidth() {
                    return KeyboardUtils.dpToPx(28f);
                }
            });
        }
        MagicIndicatorHelper.bind(magicIndicator, viewPager);
    }

    /**
     * Requests the channel header for channelId and labelId. Success parses channelInfo and then
     * builds the tabs and the header; failure only refreshes the header.
     */
    private void loadChannelData() {
        ApiRequests.getChannelDetailHead(this, channelId, labelId, new MTarget<CardListWrapper>() {

            @Override
            public void onRequestSuccess(CardListWrapper mData) {
                onDetailLoaded(mData);
            }

            // Only the first item of the response list is parsed; a null or empty response leaves
            // channelInfo unchanged.
            public void onDetailLoaded(CardListWrapper mData) {
                super.onRequestSuccess(mData);

                if (mData != null && mData.data != null && !mData.data.isEmpty()) {
                    channelInfo = ChannelHeaderInfo.parse(mData.data.get(0));
                }

                // Tab building and header rendering are deferred through doInitHeavyRendering. The
                // tabs are bound before the header text and image are filled in.
                doInitHeavyRendering(this::renderHeader);
            }

            private void renderHeader() {
                if (channelInfo != null) {
                    bindChannelLabels(channelInfo.channel_label, labelId);
                }
                refreshHeader();
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                refreshHeader();
            }
        });
    }

    /**
     * Fills the header from channelInfo and wires the subscribe toggle. It runs again after every
     * successful toggle, so the button reflects the new state.
     */
    private void refreshHeader() {
        if (channelInfo == null) {
            subscribeButton.setVisibility(View.INVISIBLE);
            return;
        } else {
            loadingView.setVisibility(View.GONE);
            subscribeButton.setVisibility(View.VISIBLE);
        }
        titleView.setText(channelInfo.channel_name);
        headerTitleView.setText(channelInfo.channel_name);
        messageText.setText(channelInfo.channel_video_play_count_text);
        // A subscribed channel shows a grey button with dimmed text and the subscribed label; any
        // other channel shows the subscribe style.
        if (channelInfo.subscribe) {
            subscribeButton.setBackgroundResource(R.drawable.bg_channel_detail_subscribe_grey);
            subscribeButton.setTextColor(getContext().getResources().getColor(R.color.c_white_t60));
            subscribeButton.setText(R.string.subscribed);
        } else {
            subscribeButton.setBackgroundResource(R.drawable.bg_channel_detail_subscribe);
            subscribeButton.setTextColor(getContext().getResources().getColor(R.color.c_white));
            subscribeButton.setText(R.string.subscribe);
        }
        ImageLoader.with(getContext()).load(channelInfo.channel_bg).placeholder(R.drawable.common_rec_loading_bg).centerCrop().into(backgroundImage);
        // One target serves both subscribe and unsubscribe. Only a true result changes state; a
        // false result or a failure shows the operation-failure toast.
        MTarget<Boolean> subscribeTarget = new MTarget<Boolean>() {
            @Override
            public void onRequestSuccess(Boolean mData) {
                onSubscribeResult(mData);
            }

            public void onSubscribeResult(Boolean mData) {
                super.onRequestSuccess(mData);
                // A true result flips the local flag and redraws the header. For example, with
                // subscribe false, a tap and a true result set subscribe to true and show the
                // success toast.
                if (mData) {
                    channelInfo.subscribe = !channelInfo.subscribe;
                    if (channelInfo.subscribe) {
                        ToastUtils.showShortRes(R.string.subscribe_success);
                    } else {
                        ToastUtils.showShortRes(R.string.subscribe_cancel);
                    }
                    refreshHeader();
                } else {
                    ToastUtils.showShortRes(R.string.operation_failure);
                }
            }


            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                ToastUtils.showShortRes(R.string.operation_failure);
            }
        };
        // LoginAwareClickListener calls onLoggedIn on a tap. The current local flag decides
        // whether unsubscribe or subscribe is sent.
        subscribeButton.setOnClickListener(new LoginAwareClickListener() {
            @Override
            public void onLoggedIn(View v) {
                subscriptionChanged = true;
                // Posts an IndexHolder with index 1 on the main-thread bus before the request is
                // sent.
                MainThreadBus.getInstance().post(new IndexHolder().setIndex(1));
                if (channelInfo.subscribe) {
                    ApiRequests.unsubscribeChannel(getWeiboContext(), channelInfo.channel_id, subscribeTarget);
                } else {
                    ApiRequests.subscribeChannel(getWeiboContext(), channelInfo.channel_id, subscribeTarget);
                }
            }
        });
    }

    /**
     * Stores key_changed in the fragment's result before normal back handling, so the caller
     * learns whether a subscribe tap happened.
     */
    @Override
    public boolean onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("key_changed", subscriptionChanged);
        ((BasePageFragment) getFragment()).saveResult(293, 293, intent);
        return super.onBackPressed();
    }

    @Override
    public String getUICode() {
        return "30000481";
    }
}
