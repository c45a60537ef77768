/*
 * Response carrying the list of recommended tags for a short video.
 */
package com.weibo.planetvideo.composer.model;

import com.weibo.planetvideo.framework.base.BaseType;

import java.util.List;

/**
 * 短视频推荐标签数据回传结构
 */

public class RecomTagsResponse extends BaseType {
    public List<RecomTag> data;
}
