/*
 * Plain data holder for a pop-up: its picture, uuid, scheme, start and end times as strings, and
 * an int expire_time.
 */
package com.weibo.planetvideo.framework.common.model;

import com.weibo.planetvideo.framework.base.BaseType;

public class CommonPopWindowData extends BaseType {
    public String activity_pic;
    public String uuid;
    public String start_time;
    public String end_time;
    public String activity_scheme;
    public int expire_time;
}
