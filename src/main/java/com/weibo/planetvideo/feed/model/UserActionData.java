/*
 * A serializable pair of boolean flags, is_collect and is_favour, which are both false unless set.
 */
package com.weibo.planetvideo.feed.model;

import java.io.Serializable;

public class UserActionData implements Serializable {
    public boolean is_collect;
    public boolean is_favour;
}
