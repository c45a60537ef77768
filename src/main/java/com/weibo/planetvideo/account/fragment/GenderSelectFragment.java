/*
 * Hosts the gender choice: newInstance sets the given bundle as arguments, and createPage binds a
 * GenderSelectPresenter to this fragment.
 */
package com.weibo.planetvideo.account.fragment;

import android.os.Bundle;

import com.weibo.planetvideo.account.login.GenderSelectPresenter;
import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.base.BasePageFragment;

public class GenderSelectFragment extends BasePageFragment {
    public static GenderSelectFragment newInstance(Bundle bundle){
        GenderSelectFragment fragment = new GenderSelectFragment();
        // There is no null check, so a null bundle is set as is and leaves the arguments null.
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected AbsPage createPage() {
        return new GenderSelectPresenter(this);
    }
}
