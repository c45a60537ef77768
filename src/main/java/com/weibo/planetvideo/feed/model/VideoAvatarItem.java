/*
 * One avatar image: its url, with width and height kept as strings.
 */
package com.weibo.planetvideo.feed.model;

import java.io.Serializable;

public class VideoAvatarItem implements Serializable {

    public String url;
    public String width;
    public String height;

}
