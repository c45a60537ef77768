/*
 * Hosts the recommended-users list. newInstance tags the arguments with a channel that the page's
 * adapter reads, and createPage binds a RecommendUsersPresenter.
 */
package com.weibo.planetvideo.account.fragment;

import android.os.Bundle;

import com.weibo.planetvideo.account.login.RecommendUsersPresenter;
import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.base.BasePageFragment;

public class RecommendUsersFragment extends BasePageFragment {

    public static RecommendUsersFragment newInstance(Bundle arguments) {
        final RecommendUsersFragment fragment = new RecommendUsersFragment();
        if (arguments == null) {
            arguments = new Bundle();
        }
        // This writes into the caller's own Bundle and overwrites any channel it already held.
        // RecommendUsersPresenter reads this key when it builds its UserListAdapter delegate.
        arguments.putString("channel", "commend_user_list");
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected AbsPage createPage() {
        return new RecommendUsersPresenter(this);
    }
}
