/*
 * Hosts the friend-likes sheet in a fragment. newInstance replaces a null Bundle with an empty
 * one, whose MEDIA_ID and SINCE_ID entries the page reads, and createPage supplies a
 * FriendsLikeDialogPage.
 */
package com.weibo.planetvideo.friends;

import android.os.Bundle;

import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.base.BasePageFragment;

public class FriendsLikeFragment extends BasePageFragment {
    public static FriendsLikeFragment newInstance(Bundle bundle) {
        FriendsLikeFragment fragment = new FriendsLikeFragment();
        fragment.setArguments(bundle != null ? bundle : new Bundle());
        return fragment;
    }

    @Override
    protected AbsPage createPage() {
        return new FriendsLikeDialogPage(this);
    }

}
