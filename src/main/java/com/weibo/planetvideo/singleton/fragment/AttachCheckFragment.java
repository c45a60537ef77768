/*
 * Hosts a UserProfileFragment page and gives it an AttachChecker as its page data provider.
 * newInstance sets the given bundle as the arguments unchanged, and createPage builds the page and
 * installs the checker.
 */
package com.weibo.planetvideo.singleton.fragment;

import android.os.Bundle;

import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.base.BasePageFragment;
import com.weibo.planetvideo.singleton.page.UserProfileFragment;

public class AttachCheckFragment extends BasePageFragment {

    public static AttachCheckFragment newInstance(Bundle args) {
        AttachCheckFragment fragment = new AttachCheckFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected AbsPage createPage() {
        UserProfileFragment page = new UserProfileFragment(this);
        page.setPageDataProvider(new AttachChecker() {
            @Override
            public boolean isAttached() {
                // The qualified this reads the outer fragment's isAdded state at each call, not
                // the state when the page was built.
                return AttachCheckFragment.this.isAdded();
            }
        });
        return page;
    }

    public interface AttachChecker {
        boolean isAttached();
    }

}
