/*
 * Gives the home-tab feed a fixed UI code; loading and display are inherited from
 * NoAnimationFeedPage.
 */
package com.weibo.planetvideo.feed.page;

import com.weibo.planetvideo.framework.base.BaseFragment;

/**
 * 首页的一个 tab（关注、好友赞过、推荐）：按参数 path 加载的卡片流，处在首页之内，
 * 没有自己的标题栏，首页的自动播放在此生效。
 */
public class HomeTabPage extends NoAnimationFeedPage {

    public HomeTabPage(BaseFragment host) {
        super(host);
    }

    @Override
    public String getUICode() {
        return "30000472";
    }
}
