/*
 * Groups small, middle and big avatar image variants, each a VideoAvatarItem with a url and a
 * size.
 */
package com.weibo.planetvideo.feed.model;

import java.io.Serializable;

public class VideoAvatar implements Serializable {
    public VideoAvatarItem pic_small;
    public VideoAvatarItem pic_middle;
    public VideoAvatarItem pic_big;

}
