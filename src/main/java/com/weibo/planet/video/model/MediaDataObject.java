/*
 * Holds one video's media data parsed from JSON by Gson, where each @SerializedName maps a
 * snake_case key to a field. Fields without the annotation, such as size, mid and expo_id, are
 * matched by their own names.
 */
package com.weibo.planet.video.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

public class MediaDataObject implements Serializable {
    /**
     * A fixed serialVersionUID keeps stored instances readable after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = 2378856177799567333L;
    @SerializedName("mp4_sd_url")
    public String mp4SdUrl;
    @SerializedName("mp4_hd_url")
    public String mp4HdUrl;

    @SerializedName("stream_url")
    public String streamUrl;

    @SerializedName("name")
    public String name;
    @SerializedName("duration")
    public String duration;

    @SerializedName("storage_type")
    public String storageType;

    @SerializedName("object_id")
    public String objectId;
    @SerializedName("prefetch_size")
    public int prefetchSize;

    @SerializedName("prefetch_type")
    public int prefetchType;

    public long size;

    public String mid;

    /**
     * transient keeps this field and urlMap out of Java serialization and, by Gson's default, out
     * of JSON reading and writing, so they only hold values assigned at runtime.
     */
    public transient String currentUrl;

    public transient Map<String, String> urlMap;

    @SerializedName("online_users")
    public String onlineUsers;

    @SerializedName("online_users_number")
    public long onlineUsersNumber;

    public String dateFrom;

    public String expo_id;

    public String recom_code;

    public String recom_info;
}
