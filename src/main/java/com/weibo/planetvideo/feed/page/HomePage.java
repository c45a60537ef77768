/*
 * Home screen page with three swipeable tabs (recommend, follow and friends-liked), a text-title
 * navigator above them, and buttons for add-follow, play history and search. onCreateView restores
 * the last tab from preferences before building the pager, so the pager opens on that tab. From
 * then on currentIndex follows page selection and drives refresh, the search hint UI code, tab
 * visibility on resume and pause, and the value saved on pause. Otto subscriptions toggle swiping
 * and push the friends-liked list. selectTabFromBundle lets outside extras switch to a tab and
 * refresh it.
 */
package com.weibo.planetvideo.feed.page;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.sina.weibo.utils.AppLog;
import com.squareup.otto.Subscribe;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.account.util.LoginAwareClickListener;
import com.weibo.planetvideo.account.view.SearchToolbar;
import com.weibo.planetvideo.base.BasePageFragment;
import com.weibo.planetvideo.base.NoAnimationPage;
import com.weibo.planetvideo.card.CardList;
import com.weibo.planetvideo.card.CardListInfo;
import com.weibo.planetvideo.feed.adapter.EntityPagerAdapter;
import com.weibo.planetvideo.feed.cardlist.CardListListener;
import com.weibo.planetvideo.feed.cardlist.CardListListenerRegistry;
import com.weibo.planetvideo.feed.fragment.FeedListFragment;
import com.weibo.planetvideo.feed.fragment.SubListFragment;
import com.weibo.planetvideo.feed.model.ViewPagerFragmentsEntity;
import com.weibo.planetvideo.framework.base.BaseFragment;
import com.weibo.planetvideo.framework.event.ForegroundEvent;
import com.weibo.planetvideo.framework.statistics.StackStatisticsInfo;
import com.weibo.planetvideo.framework.umeng.UmengUtils;
import com.weibo.planetvideo.framework.utils.DeviceUtils;
import com.weibo.planetvideo.framework.utils.KeyboardUtils;
import com.weibo.planetvideo.framework.utils.SettingsPrefs;
import com.weibo.planetvideo.friends.BundleHolder;
import com.weibo.planetvideo.friends.FriendsLikeFragment;
import com.weibo.planetvideo.system.PlanetApplication;
import com.weibo.planetvideo.utils.channel.PageNavigator;
import com.weibo.planetvideo.widgets.ScrollControllableViewPager;
import com.weibo.planetvideo.widgets.magicindicator.MagicIndicator;
import com.weibo.planetvideo.widgets.magicindicator.MagicIndicatorHelper;
import com.weibo.planetvideo.widgets.magicindicator.buildins.commonnavigator.CommonNavigator;
import com.weibo.planetvideo.widgets.magicindicator.buildins.commonnavigator.abs.NavigatorAdapter;
import com.weibo.planetvideo.widgets.magicindicator.buildins.commonnavigator.abs.PagerIndicator;
import com.weibo.planetvideo.widgets.magicindicator.buildins.commonnavigator.abs.PagerTitleView;
import com.weibo.planetvideo.widgets.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

import java.util.ArrayList;
import java.util.List;

public class HomePage extends NoAnimationPage {
    boolean refreshEnabled = true;

    @Override
    public void refresh() {
        // Needs pagerAdapter, so initViewPager must have built it. Only a FeedListFragment tab is
        // refreshed; any other fragment is left unchanged.
        Fragment item = pagerAdapter.getItem(currentIndex);
        if (item instanceof FeedListFragment) {
            ((FeedListFragment) item).refresh();
        }
    }

    @Override
    protected int getCustomTopPadding() {
        // Converts 10dp to pixels for the page's top padding.
        return KeyboardUtils.dipToPx(getContext(), 10);
    }

    private ImageView addFollowButton;
    private ImageView historyButton;
    private MagicIndicator magicIndicator;
    private ScrollControllableViewPager viewPager;
    private EntityPagerAdapter pagerAdapter;
    /**
     * Holds 0 for recommend, 1 for follow and 2 for friends-liked, matching the order tabs are
     * added in initViewPager. onPageSelected keeps it in sync with the pager.
     */
    private int currentIndex;
    private SearchToolbar searchToolbar;

    public HomePage(BaseFragment fragment) {
        super(fragment);
    }

    @Override
    public BaseFragment getFragment() {
        return super.getFragment();
    }

    @Override
    public void onCreateView(Context context) {
        super.onCreateView(context);
        // Must run before initViewPager, whose setCurrentItem(currentIndex) then opens the saved
        // tab.
        restoreTabIndex();
        addFollowButton = (ImageView) findViewById(R.id.home_add_follow);
        addFollowButton.setOnClickListener(this::onAddFollowClicked);
        searchToolbar = (SearchToolbar) findViewById(R.id.search_toolbar);

        searchToolbar.setFollowVisible(false);
        searchToolbar.setWeiboContext(this);

        historyButton = (ImageView) findViewById(R.id.imgPlayHistory);
        historyButton.setOnClickListener(new LoginAwareClickListener() {
            @Override
            public void onLoggedIn(View v) {
                // Carries the full statistics info into the history page.
                Bundle bundle = createFullStatisticsBundle();
                bundle.putString("channel", "history");
                PageNavigator.openEditablePage(bundle);
            }
        });

        // top channels
        magicIndicator = (MagicIndicator) findViewById(R.id.home_navigator);
        viewPager = (ScrollControllableViewPager) findViewById(R.id.home_viewpager);

        initViewPager();

        // Requests the search hint for the restored tab's UI code.
        updateToolbarUiCode();
    }

    private void onAddFollowClicked(View view) {
        Bundle bundle = createFullStatisticsBundle();
        bundle.putString("channel", "recommend_people");
        PageNavigator.openStatusPage(bundle);

        UmengUtils.onEvent(PlanetApplication.getApp(), "10020");
    }

    private void initViewPager() {
        // If the fragment is not attached, its child fragment manager cannot be used, so no
        // adapter or tab list is created.
        if (!getFragment().isAdded()) {
            return;
        }
        pagerAdapter = new EntityPagerAdapter(getFragment().getChildFragmentManager());

        // The order of these adds fixes each tab's pager position, and it must match the 0/1/2
        // mapping in restoreTabIndex, saveTabIndex, getUICode and the typeIds set in
        // createTabEntity.
        tabEntities = new ArrayList<>();
        tabEntities.add(createTabEntity(HomeTabType.RECOMMEND));
        tabEntities.add(createTabEntity(HomeTabType.FOLLOW));
        tabEntities.add(createTabEntity(HomeTabType.FRIENDS_LIKED));

        pagerAdapter.setEntities(tabEntities);
        // Keeps one page on each side alive, so when the middle tab is shown all three fragments
        // stay created.
        viewPager.setOffscreenPageLimit(1);
        setupPagerAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentIndex);
    }

    private void restoreTabIndex() {
        // A stored value matching none of the three keys leaves currentIndex unchanged, which is 0
        // on first creation.
        String tab = SettingsPrefs.getStringPref(SettingsPrefs.keyHomeTopNavigator, SettingsPrefs.homeRecommend);
        if (SettingsPrefs.homeRecommend.equals(tab)) {
            currentIndex = 0;
        } else if (SettingsPrefs.homeFollow.equals(tab)) {
            currentIndex = 1;
        } else if (SettingsPrefs.homeFriendsLike.equals(tab)) {
            currentIndex = 2;
        }
    }

    private void saveTabIndex() {
        String key = SettingsPrefs.homeRecommend;
        // An index outside 0 to 2 falls back to saving the recommend key.
        switch (currentIndex) {
            case 0:
                key = SettingsPrefs.homeRecommend;
                break;
            case 1:
                key = SettingsPrefs.homeFollow;
                break;
            case 2:
                key = SettingsPrefs.homeFriendsLike;
                break;
            default:
                break;
        }
        SettingsPrefs.setStringPref(SettingsPrefs.keyHomeTopNavigator, key);
    }

    private ViewPagerFragmentsEntity createTabEntity(HomeTabType type) {
        // Each tab gets its own bundle: a copy of the statistics args plus tab_key. Follow and
        // friends-liked also get a list path.
        Bundle bundle = new Bundle();
        Bundle arguments = getStatisticsInfoArgs();
        if (arguments != null) {
            bundle.putAll(arguments);
        }
        bundle.putSerializable("tab_key", type);
        int typeId;
        Fragment fragment;
        if (type == HomeTabType.RECOMMEND) {
            typeId = 0;
            fragment = Fragment.instantiate(getContext(), SubListFragment.class.getName(), bundle);
        } else if (type == HomeTabType.FOLLOW) {
            typeId = 1;
            bundle.putString("path", "attention/home_card_stream");
            fragment = Fragment.instantiate(getContext(), FeedListFragment.class.getName(), bundle);
        } else {
            typeId = 2;
            bundle.putString("path", "noone/mappingid/cardlist/231643_11_6001");
            fragment = Fragment.instantiate(getContext(), FeedListFragment.class.getName(), bundle);
        }

        // Only clearCards acts. It re-requests the search hint for the current tab.
        if (fragment instanceof CardListListenerRegistry) {
            ((CardListListenerRegistry) fragment).register(new CardListListener() {
                @Override
                public void showCardListInfo(CardListInfo cardListInfo) {

                }

                @Override
                public void showCardList(CardList cardList) {

                }

                @Override
                public void clearCards() {
                    updateToolbarUiCode();
                }
            });
        }
        // The tab title is the enum's display string from toString, and typeId is the pager index
        // used by selectTabFromBundle.
        return new ViewPagerFragmentsEntity(fragment, type.toString(), typeId);
    }

    protected void updateToolbarUiCode() {
        if (searchToolbar != null) {
            // The hint is keyed on getUICode, so it follows currentIndex at the moment of the
            // call.
            searchToolbar.requestSearchHint(getUICode());
        }
    }

    /**
     * 顶部的切换
     */
    private void setupPagerAdapter(EntityPagerAdapter pagerAdapter) {
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Only the index is updated here. Tab clicks and selectTabFromBundle also land
                // here through setCurrentItem.
                currentIndex = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Runs after setAdapter because the navigator reads its tab count and titles from
        // pagerAdapter.
        initNavigator();
    }


    private void initNavigator() {
        CommonNavigator commonNavigator = new CommonNavigator(getSourceContext());
        commonNavigator.setAdapter(new NavigatorAdapter() {
            @Override
            public int getCount() {
                return pagerAdapter.getCount();
            }

            @Override
            public PagerTitleView getTitleView(Context context, int i) {
                CommonPagerTitleView commonPagerTitleView = new CommonPagerTitleView(context);
                // Concatenating with an empty string turns a null title into the text "null"
                // rather than throwing.
                String titleString = pagerAdapter.getPageTitle(i) + "";
                FrameLayout.LayoutParams layoutParams =
                        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                DeviceUtils.dpToPx(34));
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                TextView titleView = new TextView(getContext());
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
                titleView.setText(titleString);
                titleView.setGravity(Gravity.CENTER_VERTICAL);
                commonPagerTitleView.setContentView(titleView, layoutParams);
                commonPagerTitleView.setOnPagerTitleChangeListener(new CommonPagerTitleView
                        .OnPagerTitleChangeListener() {
                    @Override
                    public void onSelected(int i, int i1) {
                        // The selected title grows to 22dp and the deselected one shrinks to 16dp.
                        // Both use the same color, so size alone marks the current tab.
                        titleView.setTextColor(getContext().getResources().getColor(R.color.appbar_title_text_color_black));
                        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
                    }

                    @Override
                    public void onDeselected(int i, int i1) {
                        titleView.setTextColor(getContext().getResources().getColor(R.color.appbar_title_text_color_black));
                        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    }

                    @Override
                    public void onLeave(int i, int i1, float v, boolean b) {
                    }

                    @Override
                    public void onEnter(int i, int i1, float v, boolean b) {
                    }
                });
                // A click moves the pager, and the page change listener then updates currentIndex.
                commonPagerTitleView.setOnClickListener((v) -> {
                    switchToTab(i, v);
                });
                return commonPagerTitleView;
            }

            private void switchToTab(int index, View view) {
                viewPager.setCurrentItem(index);
            }

            @Override
            public PagerIndicator getIndicator(Context context) {
                return null;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // The divider is a ColorDrawable with its default transparent color, so
        // SHOW_DIVIDER_MIDDLE only adds a 20dp gap between titles.
        LinearLayout titleContainer = commonNavigator.getTitleContainer();
        if (titleContainer != null) {
            titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            titleContainer.setDividerDrawable(new ColorDrawable() {
                @Override
                public int getIntrinsicWidth() {
                    return KeyboardUtils.dpToPx(20.0F);
                }
            });
        }
        // Links the indicator to the pager so titles follow swipes as well as clicks.
        MagicIndicatorHelper.bind(magicIndicator, viewPager);
    }

    @Override
    protected boolean isUICodePage() {
        return false;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_home;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tells the current tab fragment it is visible again. This pairs with the hidden=true call
        // in onPause.
        pagerAdapter.getItem(currentIndex).onHiddenChanged(false);
        if (searchToolbar != null) {
            searchToolbar.startAutoScroll();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        pagerAdapter.getItem(currentIndex).onHiddenChanged(true);
        // Persists the current tab so the next onCreateView reopens it.
        saveTabIndex();
        if (searchToolbar != null) {
            searchToolbar.startAutoScroll();
        }
    }

    /**
     * Null or empty extras do nothing. A missing or empty main_top_tab keeps the current index,
     * "recom" maps to 0, "follow" maps to 1, and any other text maps to 2; for example "liked"
     * opens friends-liked. The first entity with that typeId is selected. A BasePageFragment then
     * gets refreshPage(extras), and a FeedListFragment also gets refresh().
     */
    public void selectTabFromBundle(Bundle extras) {
        if (extras == null) {
            return;
        }

        if (extras.isEmpty()) {
            return;
        }
        String tab = extras.getString("main_top_tab");
        int typeId = TextUtils.isEmpty(tab) ? currentIndex :
                tab.equals("recom") ? 0 :
                        tab.equals("follow") ? 1 : 2;
        for (ViewPagerFragmentsEntity entity : tabEntities) {
            if (entity == null) {
                continue;
            }
            if (typeId == entity.getTypeId()) {
                Fragment fragment = entity.getFragment();
                if (fragment != null) {
                    if (pagerAdapter.getCount() >= typeId) {
                        viewPager.setCurrentItem(typeId);
                    }
                    if (fragment instanceof BasePageFragment) {
                        ((BasePageFragment) fragment).refreshPage(extras);
                        if (fragment instanceof FeedListFragment) {
                            ((FeedListFragment) fragment).refresh();
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    public String getUICode() {
        // The code follows currentIndex; an index outside 0 to 2 gives an empty string.
        switch (currentIndex) {
            case 0:
                return "30000472";
            case 1:
                return "30000474";
            case 2:
                return "30000639";
            default:
                return "";
        }
    }

    @Override
    public Bundle getStatisticsInfoArgs() {
        // Returns an empty bundle when there is no last statistics info. createTabEntity copies
        // this bundle into each tab's arguments.
        StackStatisticsInfo lastStackStatisticsInfo = getLastStatisticsInfo();
        Bundle bundle = new Bundle();
        if (lastStackStatisticsInfo != null) {
            bundle.putSerializable("key_statisticsInfo", lastStackStatisticsInfo);
            AppLog.debug("lastStackStatisticsInfo", lastStackStatisticsInfo.getInfo().toString());
        }
        return bundle;
    }


    public Bundle createFullStatisticsBundle() {
        // Same as getStatisticsInfoArgs but uses the full statistics info; it feeds the history
        // and add-follow navigation.
        StackStatisticsInfo statisticsInfo = getFullStatisticsInfo();
        Bundle bundle = new Bundle();
        if (statisticsInfo != null) {
            bundle.putSerializable("key_statisticsInfo", statisticsInfo);
            AppLog.debug("lastStackStatisticsInfo", statisticsInfo.getInfo().toString());
        }
        return bundle;
    }

    @Subscribe
    public void onViewPagerStateChanged(ForegroundEvent event) {
        if (viewPager != null) {
            // event.enabled turns swiping between tabs on or off; the guard covers events that
            // arrive before onCreateView.
            viewPager.setScrollable(event.enabled);
        }
    }

    /**
     * Outside follow mode a friends-liked strip posts its list's arguments here; the list opens as
     * FriendsLikeView opens it in follow mode.
     */
    @Subscribe
    public void openFriendsLike(BundleHolder holder) {
        PageNavigator.pushFragment(FriendsLikeFragment.newInstance(holder.getBundle()));
    }

    /**
     * HOT has a title but initViewPager never adds it as a tab. toString gives the display strings
     * used as tab titles.
     */
    public enum HomeTabType {
        RECOMMEND,
        HOT,
        FOLLOW,
        FRIENDS_LIKED;

        @Override
        public String toString() {
            switch (this) {
                case RECOMMEND:
                    return "推荐";
                case HOT:
                    return "热门";
                case FOLLOW:
                    return "关注";
                case FRIENDS_LIKED:
                    return "好友赞";
            }
            // Every constant returns inside the switch; this return is there because Java requires
            // one after a switch over an enum.
            return "unknown state";
        }
    }

    /**
     * Holds the tab entities in pager order. It is filled by initViewPager and stays null if that
     * method returned early. selectTabFromBundle searches it by typeId.
     */
    List<ViewPagerFragmentsEntity> tabEntities;
}
