/*
 * Hosts the mixed login page: newInstance always attaches an arguments Bundle, and createPage
 * builds a LoginMixtureFragment and also keeps it in a field.
 */
package com.weibo.planetvideo.account.fragment;

import android.content.Intent;
import android.os.Bundle;

import com.weibo.planetvideo.account.login.LoginMixtureFragment;
import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.base.BasePageFragment;

public class UserListFragment extends BasePageFragment {
    /**
     * Set only by createPage, so it stays null until the page is built.
     */
    private LoginMixtureFragment presenter;

    public static UserListFragment newInstance(Bundle arguments) {
        final UserListFragment userListFragment = new UserListFragment();
        if (arguments == null) {
            arguments = new Bundle();
        }
        userListFragment.setArguments(arguments);
        return userListFragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands the result straight to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected AbsPage createPage() {
        // The same instance is stored and returned, so the field and the page that is shown are
        // one object.
        presenter = new LoginMixtureFragment(this);
        return presenter;
    }
}
