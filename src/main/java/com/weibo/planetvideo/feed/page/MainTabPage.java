package com.weibo.planetvideo.feed.page;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.base.BasePageFragment;
import com.weibo.planetvideo.base.TabPage;
import com.weibo.planetvideo.feed.fragment.FeedTabFragment;
import com.weibo.planetvideo.feed.fragment.HomeFragment;
import com.weibo.planetvideo.framework.base.BaseFragment;
import com.weibo.planetvideo.framework.widget.AppBottomNavigationBar;
import com.weibo.planetvideo.framework.widget.TabItem;
import com.weibo.planetvideo.message.fragment.MessageListFragment;
import com.weibo.planetvideo.page.VideoListFragment;

/**
 * The main screen: one tab page at a time above the bottom bar, 0 home, 1 discover, 2 message,
 * 3 me. Tab fragments are children of the hosting fragment, made on first selection and hidden,
 * not removed, when another tab is selected.
 */
public class MainTabPage extends AbsPage {

    private static final int TAB_COUNT = 4;

    private AppBottomNavigationBar bottomBar;
    private int currentIndex = -1;

    public MainTabPage(BaseFragment fragment) {
        super(fragment);
    }

    @Override
    protected int getContentView() {
        return R.layout.page_main_tab;
    }

    @Override
    public void onCreateView(Context context) {
        super.onCreateView(context);
        bottomBar = findViewById(R.id.bottom_navigation_bar);
        bottomBar.addItem(new TabItem(R.drawable.tabbar_icon_home, context.getString(R.string.main_tab_home)))
                .addItem(new TabItem(R.drawable.tabbar_icon_discover, context.getString(R.string.main_tab_discover)))
                .addItem(new TabItem(R.drawable.tabbar_icon_message, context.getString(R.string.main_tab_message)))
                .addItem(new TabItem(R.drawable.tabbar_icon_my, context.getString(R.string.main_tab_me)))
                .setUnselectedTextColor(context.getResources().getColor(R.color.c_686868));
        bottomBar.setOnTabSelectedListener(new AppBottomNavigationBar.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position) {
                showTab(position);
                return true;
            }

            @Override
            public void onTabReselected(int position) {
                Fragment tab = findTab(position);
                if (tab instanceof TabPage) {
                    ((TabPage) tab).refresh();
                }
            }
        });
        int index = arguments != null ? arguments.getInt("currentIndex", 0) : 0;
        bottomBar.setSelectedIndex(index);
        bottomBar.rebuildItems();
        showTab(index);
    }

    @Override
    protected boolean forbidImmersiveStatusBar() {
        return true;
    }

    @Override
    protected boolean enableAnimation() {
        return false;
    }

    /**
     * The main screen is the bottom of the page stack: back is left to the activity.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Selects the tab and highlights it in the bottom bar.
     */
    public void selectTab(int index) {
        if (index < 0 || index >= TAB_COUNT || bottomBar == null) {
            return;
        }
        if (index != currentIndex) {
            bottomBar.removeAllViews();
            bottomBar.setSelectedIndex(index);
            bottomBar.rebuildItems();
        }
        showTab(index);
    }

    private void showTab(int index) {
        if (index < 0 || index >= TAB_COUNT || index == currentIndex) {
            return;
        }
        FragmentManager manager = getFragment().getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment current = findTab(currentIndex);
        if (current != null) {
            transaction.hide(current);
        }
        Fragment target = findTab(index);
        if (target == null) {
            target = createTab(index);
            transaction.add(R.id.main_tab_content, target, tabTag(index));
        } else {
            transaction.show(target);
        }
        currentIndex = index;
        // Before the hosting fragment has its view, the container can't be found yet: the first
        // tab is then added once the view exists.
        if (getFragment().getView() != null) {
            transaction.commitNowAllowingStateLoss();
        } else {
            transaction.commitAllowingStateLoss();
        }
    }

    private Fragment createTab(int index) {
        Fragment fragment;
        switch (index) {
            case 1:
                fragment = new FeedTabFragment();
                break;
            case 2:
                fragment = new MessageListFragment();
                break;
            case 3:
                fragment = new VideoListFragment();
                break;
            default:
                fragment = new HomeFragment();
                break;
        }
        fragment.setArguments(new Bundle());
        return fragment;
    }

    private Fragment findTab(int index) {
        if (index < 0) {
            return null;
        }
        return getFragment().getChildFragmentManager().findFragmentByTag(tabTag(index));
    }

    private static String tabTag(int index) {
        return "main_tab_" + index;
    }

    /**
     * Keeps the current tab in the arguments, so a page made again from them opens on it.
     */
    public void saveTabIndex() {
        if (arguments != null && currentIndex >= 0) {
            arguments.putInt("currentIndex", currentIndex);
        }
    }

    /**
     * Returns the page of the current tab, or null before one is shown.
     */
    public BasePageFragment getCurrentTabPage() {
        Fragment tab = findTab(currentIndex);
        if (tab instanceof TabPage) {
            return ((TabPage) tab).getTabPage();
        }
        return tab instanceof BasePageFragment ? (BasePageFragment) tab : null;
    }

    /**
     * Slides the bottom bar down by its height times (1 - ratio): 1 shows it, 0 hides it.
     */
    public void setBottomBarOffset(float ratio) {
        if (bottomBar != null) {
            bottomBar.setTranslationY((1.0f - ratio) * bottomBar.getHeight());
        }
    }

    /**
     * Hands route extras to the home tab, which picks its top tab from them.
     */
    public void dispatchBundle(Bundle bundle) {
        selectTab(0);
        Fragment home = findTab(0);
        if (home instanceof HomeFragment && ((HomeFragment) home).getPage() != null) {
            ((HomeFragment) home).applyBundle(bundle);
        }
    }
}
