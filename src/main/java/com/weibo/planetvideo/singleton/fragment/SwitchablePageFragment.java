/*
 * Hosts one of two pages chosen from the arguments: a UserChannelPage when the card flag is set,
 * otherwise a ChannelListPage2. newInstance copies the caller's entries into a fresh bundle, so
 * later puts or removals on either bundle do not affect the other.
 */
package com.weibo.planetvideo.singleton.fragment;

import android.os.Bundle;

import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.singleton.page.ChannelListPage2;
import com.weibo.planetvideo.singleton.page.UserChannelPage;
import com.weibo.planetvideo.utils.AppConstants;

public class SwitchablePageFragment extends com.weibo.planetvideo.base.PageFragment {

    public static SwitchablePageFragment newInstance(Bundle args) {
        SwitchablePageFragment fragment = new SwitchablePageFragment();
        Bundle newArgs = new Bundle();
        if (args != null) {
            newArgs.putAll(args);
        }
        fragment.setArguments(newArgs);
        return fragment;
    }

    @Override
    protected AbsPage createPage() {
        Bundle args = getArguments();
        // A missing bundle, or a flag that is missing or false, selects ChannelListPage2.
        if (args != null && args.getBoolean(AppConstants.keyIsCard, false)) {
            return new UserChannelPage(this);
        } else {
            return new ChannelListPage2(this);
        }
    }

}
