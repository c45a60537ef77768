/*
 * Fragment that hosts a CategoryListPage and defines bundle keys for its arguments. The factory
 * always sets an argument bundle, substituting an empty one for null.
 */
package com.weibo.planetvideo.discover.fragment;

import android.os.Bundle;

import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.base.BasePageFragment;
import com.weibo.planetvideo.discover.page.CategoryListPage;

public class ClusterListFragment extends BasePageFragment {

    /**
     * CategoryHolder stores a category's cluster_id, as a string, under this key in the bundle it
     * passes to PageNavigator.openDiscoverPage.
     */
    public static String KEY_CHANNEL_ID = "channel_id";
    public static String KEY_TITLE = "title";
    public static String KEY_CLUSTER_TYPE = "cluster_type";

    public static ClusterListFragment newInstance(Bundle bundle) {
        ClusterListFragment fragment = new ClusterListFragment();
        if (bundle == null) {
            bundle = new Bundle();
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected AbsPage createPage() {
        return new CategoryListPage(this);
    }

}
