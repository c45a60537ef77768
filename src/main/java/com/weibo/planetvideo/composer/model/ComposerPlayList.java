/*
 * Response model for a short-video playlist: a type string, a count and the album entries.
 */
package com.weibo.planetvideo.composer.model;

import com.weibo.planetvideo.framework.base.BaseType;

import java.util.List;

/**
 * 短视频播放列表
 */

public class ComposerPlayList extends BaseType {
    public String type;
    public int playlist_count;
    public List<ComposerAlbumInfo> data;
}
