/*
 * Fragment shell for the A/B switch page: newInstance always sets a non-null argument Bundle,
 * using an empty one for null, and createPage supplies AbTestPresenter as the page.
 */
package com.weibo.planetvideo.abtest;

import android.os.Bundle;

import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.base.BasePageFragment;

public class AbTestFragment extends BasePageFragment {

    public static AbTestFragment newInstance(Bundle args) {
        AbTestFragment instance = new AbTestFragment();
        instance.setArguments(args == null ? new Bundle() : args);
        return instance;
    }

    @Override
    protected AbsPage createPage() {
        return new AbTestPresenter(this);
    }
}
