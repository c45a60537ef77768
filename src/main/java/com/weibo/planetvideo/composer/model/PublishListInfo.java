/*
 * One page of published items; next_cursor stays -1 unless a response sets it.
 */
package com.weibo.planetvideo.composer.model;

import java.io.Serializable;
import java.util.List;

public class PublishListInfo implements Serializable {
    public String type;
    public long next_cursor = -1;
    public List<PublishItemInfo> data;
}
