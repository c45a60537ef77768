package com.weibo.planetvideo.feed.model.feedrecommend;

/**
 *  创建这个类的目的, 如果直接在VideoInfoDataParser中调用
 *      return gson.fromJson(json, VideoInfo.class);
 *  会造成VideoInfoDataParser的死循环调用,直到栈溢出
 */
final class RawVideoInfo extends VideoInfo {
}
