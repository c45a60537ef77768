/*
 * Hosts the SMS code check. newInstance always attaches an arguments Bundle to the fragment, and
 * createPage binds a VerifySmsCodeFragment to it.
 */
package com.weibo.planetvideo.account.fragment;

import android.os.Bundle;

import com.weibo.planetvideo.account.login.VerifySmsCodeFragment;
import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.base.BasePageFragment;

public class AccountProfileFragment extends BasePageFragment {
    public static AccountProfileFragment newInstance(Bundle arguments) {
        final AccountProfileFragment fragment = new AccountProfileFragment();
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
        return new VerifySmsCodeFragment(this);
    }
}
