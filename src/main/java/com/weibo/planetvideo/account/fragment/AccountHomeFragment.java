/*
 * Hosts the account-safety check: createPage builds a VerifyAccountSafeFragment bound to this
 * fragment as its page.
 */
package com.weibo.planetvideo.account.fragment;

import com.weibo.planetvideo.account.login.VerifyAccountSafeFragment;
import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.base.BasePageFragment;

public class AccountHomeFragment extends BasePageFragment {

    @Override
    protected AbsPage createPage() {
        return new VerifyAccountSafeFragment(this);
    }
}
