/*
 * One page of PublishItemInfo entries; next_cursor reads -1 until assigned.
 */
package com.weibo.planet.composer.model;

import java.util.List;

public class PublishListInfo {

    public List<PublishItemInfo> data;
    public long next_cursor = -1;
    public String type;

}
