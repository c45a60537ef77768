/*
 * Builds the row adapter manager for one home tab by registering the delegates that render that
 * tab's item types. The tab type picks the set: RECOMMEND gets one delegate, HOT three and FOLLOW
 * four. Delegates are added in the order written, and a tab type with no case registers none.
 */
package com.weibo.planetvideo.feed.adapter;

import com.weibo.planetvideo.feed.adapter2.FollowLargeVideoAdapter;
import com.weibo.planetvideo.feed.adapter2.HotHeaderAdapter;
import com.weibo.planetvideo.feed.adapter2.HotVideoAdapter;
import com.weibo.planetvideo.feed.adapter2.FeedBannerAdapter;
import com.weibo.planetvideo.feed.adapter2.CommentTitleAdapter;
import com.weibo.planetvideo.feed.adapter2.UserListRecommendAdapter;
import com.weibo.planetvideo.feed.adapter2.FollowVideoAdapter;
import com.weibo.planetvideo.feed.adapter2.UserAlbumAdapter;
import com.weibo.planetvideo.feed.page.HomePage;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.DefaultAdapterManager;

public class HomeTabItems extends DefaultAdapterManager {
    public HomeTabItems(StatisticsContext context, HomePage.HomeTabType tabType) {
        super(context);
        switch (tabType) {
            case RECOMMEND:
                addDelegate(new FollowVideoAdapter());
                break;
            // The hot tab registers its header, its video rows and a banner delegate.
            case HOT:
                HotHeaderAdapter ha = new HotHeaderAdapter();
                addDelegate(ha);
                HotVideoAdapter hv = new HotVideoAdapter();
                addDelegate(hv);
                FeedBannerAdapter fa = new FeedBannerAdapter();
                addDelegate(fa);
                break;
            // The follow tab mixes comment titles, large video rows, user recommendations and user
            // albums.
            case FOLLOW:
                CommentTitleAdapter cta = new CommentTitleAdapter();
                addDelegate(cta);
                FollowLargeVideoAdapter fla = new FollowLargeVideoAdapter();
                addDelegate(fla);
                // Both user delegates receive this manager and the same string attention.
                UserListRecommendAdapter ula = new UserListRecommendAdapter(this, "attention");
                addDelegate(ula);
                UserAlbumAdapter as = new UserAlbumAdapter(this, "attention");
                addDelegate(as);
                break;
        }
    }
}
