/*
 * Pairs a suggested user with the search key that produced it, and the constructor sets both
 * fields.
 */
package com.weibo.planetvideo.feed.model;

import com.weibo.planetvideo.feed.model.feedrecommend.UserInfo;
import com.weibo.planetvideo.framework.base.BaseType;

public class SearchSuggestUser extends BaseType {

    public String searchKey;
    public UserInfo userInfo;

    public SearchSuggestUser(UserInfo userInfo, String searchKey) {
        this.userInfo = userInfo;
        this.searchKey = searchKey;
    }


}
