/*
 * Hosts the interest selection: newInstance sets the given Bundle as arguments, and createPage
 * binds the login package's InterestsCategoryPresenter to this fragment.
 */
package com.weibo.planetvideo.account.fragment;

import android.os.Bundle;

import com.weibo.planetvideo.account.login.InterestsCategoryPresenter;
import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.base.BasePageFragment;

public class InterestsCategoryFragment extends BasePageFragment {
    public static InterestsCategoryFragment newInstance(Bundle arguments){
        InterestsCategoryFragment interestsCategoryFragment = new InterestsCategoryFragment();
        // A null Bundle is passed through unchanged, so the arguments may be null.
        interestsCategoryFragment.setArguments(arguments);
        return interestsCategoryFragment;
    }

    @Override
    protected AbsPage createPage() {
        return new InterestsCategoryPresenter(this);
    }
}
