/*
 * Serializable author profile with follower counts and UI state. follow and dataType start at 0,
 * and loading starts false.
 */
package com.weibo.planet.feed.model;

import java.io.Serializable;

public class VideoAuthor implements Serializable{
    public String id;
    public String description;
    public String avatar_large;
    public String name;
    public long follower_count;
    public long following_count;
    public String followers_desc;
    public int dataType = 0;
    public int follow = 0;
    public boolean loading = false;
}
