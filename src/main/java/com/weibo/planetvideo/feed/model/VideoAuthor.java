/*
 * Serializable author profile for a video, holding follower counts, a follow state and a
 * client-side loading flag, with every int, long and boolean field starting at zero or false.
 */
package com.weibo.planetvideo.feed.model;

import java.io.Serializable;

public class VideoAuthor implements Serializable {
    public int dataType = 0;

    public String id;
    public String name;
    public String avatar_large;
    public String followers_desc;
    public String description;
    public int follow = 0;

    public long follower_count;
    public long following_count;

    public boolean loading = false;

}
