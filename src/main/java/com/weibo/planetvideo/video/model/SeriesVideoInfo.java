/*
 * Gson model for a video series: playlist name, next playlist ID in numeric and string forms,
 * total count, next and previous IDs, and the list of series items read from the videos key.
 */
package com.weibo.planetvideo.video.model;

import com.google.gson.annotations.SerializedName;
import com.weibo.planetvideo.framework.base.BaseType;

import java.util.List;

public class SeriesVideoInfo extends BaseType {
    @SerializedName("playlist_name")
    public String playListName;

    @SerializedName("next_playlist_id")
    public long nextPlaylistId;
    @SerializedName("next_playlist_id_str")
    public String nextPlaylistIdStr;

    @SerializedName("total_count")
    public int totalCount;
    @SerializedName("next_id")
    public long nextId;
    @SerializedName("previous_id")
    public long previousId;

    @SerializedName("videos")
    public List<SeriesVideoItemInfo> data;


}
