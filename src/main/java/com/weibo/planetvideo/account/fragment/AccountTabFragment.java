/*
 * Hosts the country selection. newInstance always attaches an arguments Bundle to the fragment,
 * and createPage binds a SelectCountryFragment to it.
 */
package com.weibo.planetvideo.account.fragment;

import android.os.Bundle;

import com.weibo.planetvideo.account.login.SelectCountryFragment;
import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.base.BasePageFragment;

public class AccountTabFragment extends BasePageFragment {
    public static AccountTabFragment newInstance(Bundle arguments){
        final AccountTabFragment fragment = new AccountTabFragment();
        // A null argument is replaced with an empty Bundle, so this factory never leaves the
        // fragment's arguments null.
        if (arguments == null) {
            arguments = new Bundle();
        }
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected AbsPage createPage() {
        return new SelectCountryFragment(this);
    }
}
