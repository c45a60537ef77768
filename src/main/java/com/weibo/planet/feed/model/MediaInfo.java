/*
 * Serializable media details: title and ids, counts kept as strings, stream and MP4 urls at two
 * qualities, cover pictures, prefetch values and duration.
 */
package com.weibo.planet.feed.model;

import com.weibo.planetvideo.feed.model.VideoAvatar;

import java.io.Serializable;

public class MediaInfo  implements Serializable{

    public String title;
    public String object_id;
    public String name;
    public String authorid;
    public long time ;
    public String comments;
    public String online_users;
    public String online_users_number;
    public String attitudes;
    public String stream_url;
    public String mp4_sd_url;
    public String mp4_hd_url;
    /**
     * Uses the planetvideo VideoAvatar from the imports, not this package's class.
     */
    public VideoAvatar pic;
    public long prefetch_size;
    public int   prefetch_type;
    public long duration;
    public String orgUrl;
}
