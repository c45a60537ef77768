/*
 * Enumerates where a submitted video comes from, each constant carrying a numeric code, a display
 * name and a description.
 */
package com.weibo.planetvideo.composer.model;

import java.io.Serializable;

/**
 * 投稿来源类型
 */
public enum VideoSourceType implements Serializable {
    /**
     * Codes do not follow declaration order: FORWARD is declared last but has value 1, so
     * ordinal() and getValue() differ for every constant except ORIGIN.
     */
    ORIGIN(0,"原创","独立拍摄、制作完成的内容"),
    RECREATE(2,"二次创作","译制、解说、混剪等对原有的视频进行再创作"),
    COPY_RIGHT(3,"版权","综艺、电视剧、电影、赛事等版权方的视频"),
    FORWARD(1,"转载","非原创视频、但经授权转载并标明原作者来源");

    int value;
    String name;
    String desc;

    VideoSourceType(int value, String name, String desc) {
        this.value = value;
        this.name = name;
        this.desc = desc;
    }

    public int getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }


}
