/*
 * One picture's url, with its height and width both kept as strings.
 */
package com.weibo.planet.feed.model;

import java.io.Serializable;

public class VideoAvatarItem implements Serializable{
    public String url;
    public String height;
    public String width;
}
