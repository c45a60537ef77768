/*
 * Discover feed page that adds nothing to NoAnimationFeedPage and only passes its fragment to that
 * constructor.
 */
package com.weibo.planetvideo.discover.page;

import com.weibo.planetvideo.feed.page.NoAnimationFeedPage;
import com.weibo.planetvideo.framework.base.BaseFragment;

public class DiscoverFeedPage extends NoAnimationFeedPage {

    public DiscoverFeedPage(BaseFragment baseFragment) {
        super(baseFragment);
    }
}
