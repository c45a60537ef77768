/*
 * A feed page that reads the channel and uid from the fragment arguments. On the own-video
 * channel, when the uid belongs to the current user, it sets scene 4 on the list's default state
 * view.
 */
package com.weibo.planetvideo.singleton.page;

import android.content.Context;
import android.text.TextUtils;

import com.weibo.planetvideo.feed.page.NoAnimationFeedPage;
import com.weibo.planetvideo.framework.account.AccountUtils;
import com.weibo.planetvideo.framework.base.BaseFragment;

public class UserChannelPage extends NoAnimationFeedPage {

    private String uid;
    private String channel;

    public UserChannelPage(BaseFragment fragment) {
        super(fragment);
        // Read in the constructor, so the arguments must already be present when the page is
        // created.
        channel = arguments.getString("channel");
        uid = arguments.getString("uid");
    }

    @Override
    public void onCreateView(Context context) {
        super.onCreateView(context);
        if (TextUtils.equals(channel, UserProfileFragment.VIDEO_LIST_CHANNEL) && AccountUtils.isCurrentUser(Long.parseLong(uid))
                && listView != null) {
            listView.getDefaultViewState().setScene(4);
        }
    }

}
