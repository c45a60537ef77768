/*
 * Serializable set of one picture at big, small and middle sizes, each held as a VideoAvatarItem.
 */
package com.weibo.planet.feed.model;

import java.io.Serializable;

public class VideoAvatar implements Serializable{
    public VideoAvatarItem pic_big;
    public VideoAvatarItem pic_small;
    public VideoAvatarItem pic_middle;
}
