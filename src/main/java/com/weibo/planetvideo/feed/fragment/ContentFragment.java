/*
 * Hosts a MainTabPage inside a fragment. createPage builds the page and keeps a reference to it,
 * and the public methods forward tab selection, tab-index saving, bottom bar offset and bundles to
 * that page. Until createPage has run, every forwarding method except loadBundle does nothing, and
 * getPageFragment falls back to this fragment.
 */
package com.weibo.planetvideo.feed.fragment;

import android.os.Bundle;

import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.base.BasePageFragment;
import com.weibo.planetvideo.feed.page.MainTabPage;

/**
 * 主内容容器 Fragment，业务逻辑委托给 {@link MainTabPage}。
 */
public class ContentFragment extends BasePageFragment {

    private MainTabPage mainTabPage;

    /**
     * A null bundle is replaced with an empty one, so the fragment always gets a non-null
     * arguments bundle.
     */
    public static ContentFragment newInstance(Bundle bundle) {
        ContentFragment fragment = new ContentFragment();
        if (bundle == null) {
            bundle = new Bundle();
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected AbsPage createPage() {
        mainTabPage = new MainTabPage(this);
        return mainTabPage;
    }

    public void selectPosition(int position) {
        if (mainTabPage != null) {
            mainTabPage.selectTab(position);
        }
    }

    /**
     * Only calls saveTabIndex on the page; nothing else happens in this method.
     */
    public void refresh() {
        if (mainTabPage != null) {
            mainTabPage.saveTabIndex();
        }
    }

    public BasePageFragment getPageFragment() {
        BasePageFragment result = null;
        if (mainTabPage != null) {
            result = mainTabPage.getCurrentTabPage();
        }
        // Returns this fragment when there is no page yet or the page reports no current tab, so
        // callers never receive null.
        return result == null ? this : result;
    }

    public void setScrollRatio(float ratio) {
        if (mainTabPage != null) {
            mainTabPage.setBottomBarOffset(ratio);
        }
    }

    /**
     * Requires the page to exist, because mainTabPage is used here without a check.
     */
    public void loadBundle(Bundle bundle) {
        mainTabPage.dispatchBundle(bundle);
    }

}
