/*
 * Tab page host whose createPage builds a MessageTabFragment bound to this fragment.
 */
package com.weibo.planetvideo.message.fragment;

import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.base.TabPageFragment;
import com.weibo.planetvideo.message.page.MessageTabFragment;

public class MessageListFragment extends TabPageFragment {

    @Override
    protected AbsPage createPage() {
        return new MessageTabFragment(this);
    }
}
