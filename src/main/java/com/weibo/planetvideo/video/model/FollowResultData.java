/*
 * Follow result read by FollowResultDataParser: a success flag, and the list of followed accounts,
 * which stays null unless the JSON carries an array.
 */
package com.weibo.planetvideo.video.model;

import com.google.gson.annotations.JsonAdapter;
import com.weibo.planetvideo.feed.model.feedrecommend.UserInfo;

import java.util.List;

/**
 * 订阅
 */
@JsonAdapter(FollowResultDataParser.class)
public class FollowResultData {
    public boolean success; // 状态
    public List<UserInfo> data; // 订阅账号列表
}
